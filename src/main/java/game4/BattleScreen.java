/*
 * Runs a battle selection screen that places up to three units on fixed slots, lets the player
 * pick them by key, touch or menu action, and animates each pick before commands go to the
 * Controller. onEnter must run first, since it builds the slot positions and menus that draw,
 * update and input handling use. The phase field tracks selection progress (0 none, 1 first pick,
 * 2 second pick), and battleMode swaps in a different menu layout. update drives a per-unit state
 * machine: idle, attack frames, walking to the target, then a jump that lands on or beside it.
 */
package game4;

public final class BattleScreen extends Screen
{
	/**
	 * Slot index that keys and touch move among 0..2; it also indexes units, so a value past the
	 * last unit points at an empty slot.
	 */
	private int cursor;
	/**
	 * Shared Npc2 list, reset by cinitclone; onEnter indexes positions by unit index, so more than
	 * three units would overrun the slot table.
	 */
	public static game4.com.silvershield.onepiece.EntityList units;
	/**
	 * Three [x, y] slot anchors filled in onEnter and reused for drawing, touch hit boxes and the
	 * cursor marker.
	 */
	private int[][] positions;
	private MenuItem primaryMenu;
	private MenuItem secondaryMenu;
	private MenuItem tertiaryMenu;
	private MenuItem cancelMenu;
	/**
	 * Slot and id of the first unit picked in phase 0; selectedIndex starts at -1.
	 */
	public static byte selectedIndex;
	public static short selectedId;
	private int frameCounter = 0;
	public static boolean battleMode;
	private game4.com.silvershield.onepiece.EntityList menuItems = new game4.com.silvershield.onepiece.EntityList();
	/**
	 * 0 = nothing picked, 1 = first unit picked, 2 = second unit picked; input handlers ignore
	 * input while it is 2.
	 */
	private byte phase = 0;
	/**
	 * Frames played once in attack state 2; after the last of these 15 the unit starts walking.
	 */
	private int[] attackFrames = {8, 8, 8, 9, 9, 9, 10, 10, 10, 10, 10, 10, 10, 10, 10};
	/**
	 * x is width / 7 * 4 because << 2 multiplies by 4, e.g. width 350 gives 50 << 2 = 200.
	 */
	private Actor target = new Actor((short)0, (game4.com.silvershield.onepiece.Display.width / 7) << 2, game4.com.silvershield.onepiece.Display.height - 105, 0, (byte)2);
	/**
	 * Shared ping-pong frame index and direction for the animated cursor marker.
	 */
	public static int pulseStep;
	public static boolean pulseUp;
	/**
	 * Size of the touch box around each slot anchor.
	 */
	private int hitWidth = 40;
	private int hitHeight = 80;
	/**
	 * Random vertical drift: scrollOffset moves by scrollStep each update and, divided by 10, bobs
	 * the target and any unit carrying it.
	 */
	private int scrollStep = 4;
	private int scrollOffset;
	
	/**
	 * Lazily creates the single instance and keeps it in App.battleScreen.
	 */
	public static BattleScreen getInstance()
	{
		if (App.battleScreen == null)
		{
			App.battleScreen = new BattleScreen();
		}
		return App.battleScreen;
	}

	public final void setPhaseIdle()
	{
		App.state = 2;
	}
	
	/**
	 * Handles menu ids 0–5, then passes every id except an out-of-range id 4 on to the superclass.
	 */
	public final void onAction(int id, int payload)
	{
		switch (id)
		{
			case 0:
				if (battleMode)
				{
					battleMode = false;
					refreshMenus();
				}
				else if (cursor > units.size() - 1)
				{
					ScreenManager.getInstance().closeScreen(this);
				}
				else
				{
					Npc2 unit = (Npc2)units.get(cursor);
					if (unit.kind == 1)
					{
						// Kind 1 units are sent straight to the Controller with no pick animation.
						Controller.getInstance().sendCommand((byte)1, unit.entityId);
					}
					else if (phase == 0)
					{
						// First pick: remember the unit and start its attack frames (state 2,
						// frame 0).
						selectedIndex = (byte)cursor;
						selectedId = unit.entityId;
						unit.state = 2;
						unit.frameIndex = 0;
						phase = 1;
						refreshMenus();
					}
					else if (phase == 1)
					{
						// Picking the first unit again in phase 1 is ignored.
						if (unit.entityId != selectedId)
						{
							unit.state = 2;
							unit.frameIndex = 0;
							phase = 2;
							unit.bubble = Text.bubbleAlert;
						}
					}
					else if (phase == 2)
					{
						// Phase 2 sends the first and second ids together, then command 3, then
						// records the match.
						Controller.getInstance().sendCommand(selectedId, (byte)1, unit.entityId);
						Controller.getInstance().sendCommand((byte)3);
						App.showMessage(Text.messageTarget, false);
						Account.record(App.matchScreen.selected.getId(), App.matchScreen.entityList.getId());
					}
				}
				break;
			case 1:
				App.matchScreen.restart();
				break;
			case 2:
				if (battleMode)
				{
					if (!App.online)
					{
						// Offline, this reuses case 4 with the current cursor as payload.
						onAction(4, cursor);
					}
				}
				else
				{
					// The dialog's Ok item fires id 3 back into this method.
					App.showDialog(Text.messageConfirm, new MenuItem("Ok", 3, this), true);
				}
				break;
			case 3:
				battleMode = true;
				refreshMenus();
				App.endTurn();
				break;
			case 4:
				cursor = payload;
				if (cursor >= 0 && cursor < units.size())
				{
					Npc2 unit = (Npc2)units.get(cursor);
					Controller.getInstance().sendCommand((byte)0, unit.entityId);
					App.showMessage(Text.messageTarget, true);
					break;
				}
				// Out-of-range payloads return early, so super.onAction is skipped.
				return;
			case 5:
				// Sends the selected id with a zero partner id, then command 3.
				Controller.getInstance().sendCommand(selectedId, (byte)0, (short)0);
				Controller.getInstance().sendCommand((byte)3);
				Account.record(App.matchScreen.selected.getId(), App.matchScreen.entityList.getId());
				break;
		}
		super.onAction(id, payload);
	}
	
	/**
	 * Resets buttons, phase and mode before rebuilding, because refreshMenus branches on phase and
	 * battleMode.
	 */
	public final void onEnter()
	{
		activeButton = null;
		fallbackButton = null;
		bottomButton = null;
		extraButton = null;
		phase = 0;
		battleMode = false;
		frameCounter = 0;
		positions = ArrayUtil.create(3, 2);
		// Slot 0 sits centred 50 px above the bottom; slots 1 and 2 sit 60 px to either side and
		// 10 px lower.
		positions[0][0] = game4.com.silvershield.onepiece.Display.centerX;
		positions[0][1] = game4.com.silvershield.onepiece.Display.height - 50;
		positions[1][0] = game4.com.silvershield.onepiece.Display.centerX - 60;
		positions[1][1] = game4.com.silvershield.onepiece.Display.height - 40;
		positions[2][0] = game4.com.silvershield.onepiece.Display.centerX + 60;
		positions[2][1] = game4.com.silvershield.onepiece.Display.height - 40;
		primaryMenu = new MenuItem(Text.labelPrimary, 0, this);
		secondaryMenu = new MenuItem(Text.labelSecondary, 1, this);
		secondaryMenu = Assets.styled(secondaryMenu, 1);
		cancelMenu = new MenuItem(Text.labelCancel, 5, this);
		cancelMenu = Assets.styled(cancelMenu, 0);
		if (!App.online)
		{
			// Offline, the cancel item gets style 2 on top of style 0.
			cancelMenu = Assets.styled(cancelMenu, 2);
		}
		tertiaryMenu = new MenuItem(Text.labelTertiary, 2, this);
		tertiaryMenu = Assets.styled(tertiaryMenu, 2);
		refreshMenus();
		// Snaps each unit to its slot; this holds only while there are no more than three units.
		for (int i = 0; i < units.size(); i++)
		{
			Npc2 unit = (Npc2)units.get(i);
			unit.x = positions[i][0];
			unit.y = positions[i][1];
		}
		BattleScreen2.player = null;
		if (App.ledger == null)
		{
			App.ledger = new Ledger();
		}
		// The ledger is saved only when arriving from a screen other than the match screen or the
		// screen manager.
		if (App.currentScreen != App.matchScreen && App.currentScreen != ScreenManager.getInstance())
		{
			App.ledger.save();
		}
		// The cursor resets to 0 only when coming from the match screen; otherwise it keeps its
		// old value.
		if (App.currentScreen == App.matchScreen)
		{
			cursor = 0;
		}
		// Shown again because a landing unit in phase 1 hides the target and carries it.
		target.visible = true;
		super.onEnter();
		App.refreshUi();
	}
	
	/**
	 * Paints back to front: ledger, panel, menu items, target, the three slots with the cursor
	 * marker, ledger top, unit overlays, then the bottom button.
	 */
	public final void draw(game4.com.silvershield.onepiece.Canvas g)
	{
		try
		{
			if (App.ledger != null)
			{
				App.ledger.paintBack(g);
				App.ledger.paintFront(g);
			}
		}
		catch (Exception ex)
		{
		}
		g.drawImage(Assets.panelImage, game4.com.silvershield.onepiece.Display.centerX, Viewport.height / 2, 3);
		for (int i = 0; i < menuItems.size(); i++)
		{
			MenuItem item = (MenuItem)menuItems.get(i);
			item.draw(g, item.x, item.y);
		}
		if (target.visible)
		{
			target.drawLayers(g);
			target.drawOverlay(g);
			target.drawAt(g, App.camera);
		}
		for (int i = 0; i < 3; i++)
		{
			if (i < units.size())
			{
				Npc2 unit = (Npc2)units.get(i);
				unit.drawAt(g, unit.x);
				int drawY = unit.y - unit.offsetY;
				if (unit.carrier != null)
				{
					unit.carrier.drawLayers(g);
					unit.carrier.drawOverlay(g);
					// A unit carrying the target follows the same drift bob as the target, not its
					// jump offset.
					drawY = unit.y - scrollOffset / 10;
				}
				unit.drawActor(g, unit.x, drawY, unit.pose, unit.frame);
				if (unit.carrier != null)
				{
					unit.carrier.drawAt(g, App.camera);
				}
			}
			else if (!battleMode)
			{
				g.drawImage(Actor2.iconBox, positions[i][0] + 1, positions[i][1], 3);
				// With at most one unit, the third slot shows its box without the empty label.
				if (i >= 2 && units.size() <= 1)
				{
				}
				else
				{
					Assets.drawPanel(g, positions[i][0] - 15, positions[i][1] - 32, 30, 16, (byte)1, 4);
					game4.com.silvershield.onepiece.Defaults.font.drawText(g, Text.messageEmpty, positions[i][0], positions[i][1] - 30, 2);
				}
			}
			// Only the host sees the cursor marker: a static marker in battleMode, a one-frame bar
			// bobbing 0–4 px, or otherwise a ping-pong animation.
			if (i == cursor && App.isHost())
			{
				if (battleMode)
				{
					g.drawImage(Assets.markerImage, positions[i][0], positions[i][1] - 52, 3);
				}
				else if (Assets.chargeBar.frameCount == 1)
				{
					g.drawImage(Assets.chargeBar.image, positions[i][0], positions[i][1] - 52 - App.tick % 5, 3);
				}
				else
				{
					// run the marker animation forward and back between its first and last frame
					if (pulseUp)
					{
						if (App.tick % 3 == 0)
						{
							// The marker frame steps once every third tick and turns around at
							// frame 0 and at the last frame.
							pulseStep += 1;
						}
						if (pulseStep >= Assets.chargeBar.frameCount - 1)
						{
							pulseUp = false;
						}
					}
					else
					{
						if (App.tick % 3 == 0)
						{
							pulseStep -= 1;
						}
						if (pulseStep <= 0)
						{
							pulseUp = true;
						}
					}
					Assets.chargeBar.drawFrame(pulseStep, positions[i][0], positions[i][1] - 52 - 3, 0, 3, g);
				}
			}
		}
		if (App.ledger != null)
		{
			App.ledger.paintTop(g);
		}
		for (int i = 0; i < units.size(); i++)
		{
			if (i >= units.size())
			{
			}
			else
			{
				Npc2 unit = (Npc2)units.get(i);
				// Tone 6 for kind 1, 3 for kind 2, 0 for any other kind.
				int tone = 0;
				if (unit.kind == 1)
				{
					tone = 6;
				}
				else if (unit.kind == 2)
				{
					tone = 3;
				}
				unit.drawLayersAt(g, (byte)tone, -1);
				unit.drawBody(g, (byte)tone);
				if (unit.companion != null)
				{
					unit.companion.drawLayers(g);
				}
			}
		}
		if (bottomButton != null)
		{
			bottomButton.draw(g, bottomButton.x, bottomButton.y);
		}
	}
	
	/**
	 * Advances drift, ledger, status bubbles and each unit's animation state by one step.
	 */
	public final void update()
	{
		// Re-anchors the target every step so its height follows the drift.
		target.reset((game4.com.silvershield.onepiece.Display.width / 7) << 2, game4.com.silvershield.onepiece.Display.height - 105, scrollOffset / 10, target.facing);
		// On average once every 40 updates, the drift picks a random new direction.
		if (RandomUtil.nextInt(40) == 0)
		{
			if (RandomUtil.nextInt(2) == 0)
			{
				scrollStep = 4;
			}
			else
			{
				scrollStep = -4;
			}
		}
		// Keeps the offset near -54..+4; e.g. at -52 going down, the step flips to +4.
		if (scrollOffset > 0 && scrollStep > 0)
		{
			scrollStep = -4;
		}
		else if (scrollOffset < -50 && scrollStep < 0)
		{
			scrollStep = 4;
		}
		scrollOffset += scrollStep;
		if (App.ledger != null)
		{
			App.ledger.tick();
		}
		// Every 100 updates the next slot in 0, 1, 2 shows a bubble, e.g. counter 300 gives index
		// 3 % 3 = 0.
		if (frameCounter % 100 == 0)
		{
			int index = frameCounter / 100 % 3;
			if (index < units.size())
			{
				Npc2 unit = (Npc2)units.get(index);
				if (unit.kind == 1)
				{
					unit.bubble = Text.labelHpPrefix + " " + RandomUtil.formatNumber((int)unit.power);
				}
				else if (unit.kind == 2)
				{
					unit.bubble = Text.labelMpPrefix + " " + RandomUtil.formatNumber((int)unit.power);
				}
				else
				{
					// A unit with no bubble jumps the counter by 90, so the next slot is checked
					// 10 updates later instead of 100.
					frameCounter += 90;
				}
			}
		}
		for (int i = 0; i < units.size(); i++)
		{
			Npc2 unit = (Npc2)units.get(i);
			// Previous y is saved before any movement this step.
			unit.prevY = unit.y;
			unit.advance(14);
			unit.tick();
			unit.frameIndex += 1;
			if (unit.state == 0)
			{
				if (unit.frameIndex > unit.idleFrames.length - 1)
				{
					unit.frameIndex = 0;
				}
				unit.frame = unit.idleFrames[unit.frameIndex];
			}
			else if (unit.state == 2)
			{
				// After the attack frames, the unit walks toward a point 10 px left of and 24 px
				// below the target.
				if (unit.frameIndex > attackFrames.length - 1)
				{
					unit.frameIndex = 0;
					unit.state = 1;
					unit.targetX = target.x - 10;
					unit.targetY = target.y + 24;
					if (phase == 2)
					{
						// In phase 2, the second pick selects the primary menu item once its
						// attack frames end.
						primaryMenu.select();
					}
				}
				else
				{
					unit.frame = attackFrames[unit.frameIndex];
				}
			}
			else if (unit.state == 1)
			{
				if (unit.frameIndex > unit.walkFrames.length - 1)
				{
					unit.frameIndex = 0;
				}
				unit.frame = unit.walkFrames[unit.frameIndex];
				unit.x += unit.velX;
				unit.y += unit.velY;
				// Within 12 px the unit starts a jump (state 5) whose velocity covers the rest in
				// six steps, e.g. x 150 to target x 200 gives (190 - 150) / 6 = 6.
				if (Actor2.distance(unit.x, unit.y, unit.targetX, unit.targetY) < 12)
				{
					unit.velX = 0;
					unit.velY = 0;
					unit.state = 5;
					if (phase == 1)
					{
						unit.velX = (target.x - 10 - unit.x) / 6;
						unit.velY = (target.y - unit.y) / 6;
					}
					else
					{
						unit.velX = (target.x - 10 - unit.x) / 6;
						unit.velY = (target.y - 2 - unit.y) / 6;
					}
					unit.frameIndex = 0;
					unit.pose = 2;
					unit.tempo = 2;
				}
				else
				{
					unit.walkStep();
				}
			}
			else if (unit.state == 5)
			{
				unit.x += unit.velX;
				unit.y += unit.velY;
				unit.frame = 60;
				// frameIndex has already been incremented, so the jump height runs 10, 12, 12, 7,
				// then drops to 0 on frame 5.
				if (unit.frameIndex < 2)
				{
					unit.offsetY = (unit.frameIndex + 1) * 5;
				}
				else if (unit.frameIndex == 2 || unit.frameIndex == 3)
				{
					unit.offsetY = 12;
				}
				else if (unit.offsetY > 3)
				{
					unit.offsetY = 12 - (unit.frameIndex - 3) * 5;
				}
				if (unit.frameIndex == 5)
				{
					unit.offsetY = 0;
					unit.state = 0;
					unit.velX = 0;
					unit.velY = 0;
					// The first pick lands on the target, hides it and carries it; a later pick
					// lands 30 px left of it.
					if (phase == 1)
					{
						unit.x = target.x - 10;
						unit.y = target.y;
						target.visible = false;
						unit.carrier = target;
						if (units.size() > 1)
						{
							unit.bubble = Text.bubbleMore;
						}
					}
					else
					{
						unit.x = target.x - 30;
						unit.y = target.y - 2;
					}
					// With a single unit there is no second pick, so landing sends the command at
					// once.
					if (units.size() == 1)
					{
						Controller.getInstance().sendCommand(selectedId, (byte)0, unit.entityId);
						Controller.getInstance().sendCommand((byte)3);
						App.showMessage(Text.messageTarget, false);
					}
					// Leaves the unit loop, so units after the one that landed skip this step.
					break;
				}
			}
		}
		frameCounter += 1;
		if (phase == 1 && units.size() > 1)
		{
			// While a first pick is held, the cursor is nudged one slot per step off that unit's
			// slot or out of range.
			if (cursor < 0 || cursor >= units.size() || cursor == selectedIndex)
			{
				cursor += 1;
			}
		}
	}
	
	/**
	 * Key 0 cycles slots 0→1→2→0 and key 2 cycles the reverse way, with phase 1 limits that avoid
	 * the already picked slot.
	 */
	public final void handleInput()
	{
		if (phase == 2)
		{
			return;
		}
		if (App.isKeyDown(0))
		{
			// With slot 1 picked, key 0 only moves from slot 2 to slot 0.
			if (phase == 1 && selectedIndex == 1)
			{
				if (cursor == 2)
				{
					cursor = 0;
				}
			}
			else if (cursor != 0 && units.size() <= 1)
			{
			}
			else if (cursor == 0)
			{
				cursor = 1;
			}
			else if (cursor == 1)
			{
				cursor = 2;
			}
			else if (cursor == 2)
			{
				cursor = 0;
			}
			App.consumeKey(0);
		}
		else if (App.isKeyDown(2))
		{
			// With slot 0 picked, key 2 only moves from slot 1 to slot 2.
			if (phase == 1 && selectedIndex == 0)
			{
				if (cursor == 1)
				{
					cursor = 2;
				}
			}
			else if (cursor != 1 && units.size() <= 1)
			{
			}
			else if (cursor == 0)
			{
				cursor = 2;
			}
			else if (cursor == 1)
			{
				cursor = 0;
			}
			else if (cursor == 2)
			{
				cursor = 1;
			}
			App.consumeKey(2);
		}
		if (battleMode)
		{
			// The cursor's upper bound is the last unit in battleMode and slot 2 otherwise.
			cursor = Assets.wrap(cursor, units.size() - 1, true);
		}
		else
		{
			cursor = Assets.wrap(cursor, 2, true);
		}
		super.handleInput();
	}
	
	public final void handleTouch()
	{
		if (phase == 2)
		{
			return;
		}
		if (App.touchPressed)
		{
			for (int i = 0; i < positions.length; i++)
			{
				// The hit box is 40 px wide, centred on the slot, and runs from 70 px above the
				// anchor to 10 px below it.
				if (App.isTouchIn(positions[i][0] - hitWidth / 2, positions[i][1] - hitHeight + 10, hitWidth, hitHeight))
				{
					if (battleMode)
					{
						if (i < units.size())
						{
							cursor = i;
							tertiaryMenu.select();
						}
					}
					else if (i > units.size())
					{
					}
					else
					{
						cursor = i;
						primaryMenu.select();
					}
					// The touch is consumed so only one slot reacts.
					App.touchPressed = false;
					break;
				}
			}
		}
		for (int i = 0; i < menuItems.size(); i++)
		{
			MenuItem item = (MenuItem)menuItems.get(i);
			item.update();
		}
		super.handleTouch();
	}
	
	/**
	 * Rebuilds the button roles and per-unit menu items for the current mode and phase.
	 */
	private void refreshMenus()
	{
		menuItems.clear();
		if (battleMode)
		{
			if (App.isHost())
			{
				tertiaryMenu = new MenuItem(Text.labelTertiary, 2, this);
				activeButton = tertiaryMenu;
			}
			primaryMenu = new MenuItem(Text.labelStart, 0, this);
			primaryMenu = Assets.styled(primaryMenu, 2);
			fallbackButton = secondaryMenu;
			bottomButton = primaryMenu;
			if (App.online)
			{
				// Online, each unit gets an id-4 item carrying its index, placed 92 px above the
				// unit.
				for (int i = 0; i < units.size(); i++)
				{
					Npc2 unit = (Npc2)units.get(i);
					MenuItem item = new MenuItem(Text.labelUnit, 4, i, this);
					item.place(unit.x, unit.y - 92, null, item.style);
					item.align = 3;
					menuItems.add(item);
				}
			}
			return;
		}
		else if (phase == 0)
		{
			primaryMenu = new MenuItem(Text.labelPrimary, 0, this);
			if (App.isHost())
			{
				activeButton = primaryMenu;
				// A non-host in phase 0 keeps whatever buttons were already assigned.
				return;
			}
		}
		else if (phase == 1)
		{
			if (units.size() > 1)
			{
				primaryMenu = new MenuItem(Text.labelMenu, 0, this);
				if (App.isHost())
				{
					activeButton = primaryMenu;
				}
				fallbackButton = null;
				bottomButton = cancelMenu;
				return;
			}
			else
			{
				// With a single unit, phase 1 shows no buttons.
				activeButton = null;
				fallbackButton = null;
				bottomButton = null;
				return;
			}
		}
		else if (phase == 2)
		{
			activeButton = null;
			fallbackButton = null;
			bottomButton = null;
		}
	}
	
	/**
	 * Registers the class and initialises the shared statics when the class loads.
	 */
	static
	{
		Static.regClass(20);
		BattleScreen.cinitclone();
	}
	
	/**
	 * Resets all shared static state; units starts empty and no unit is selected.
	 */
	public static void cinitclone()
	{
		units = new game4.com.silvershield.onepiece.EntityList();
		selectedIndex = -1;
		selectedId = 0;
		battleMode = false;
		pulseStep = 0;
		pulseUp = true;
	}
}
