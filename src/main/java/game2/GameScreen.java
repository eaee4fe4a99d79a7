/*
 * Runs the in-world game screen. It keeps the shared world state in static groups, advances them
 * each frame in update, draws them in paint, and turns button ids into menus, screen changes and
 * network requests in onAction. Positions reported by the server wait in pendingHits and are
 * applied on the next update. Newly spawned effects wait in effects until update moves them into
 * enemies. Drawing runs in fixed layers, and units are merged with layer-3 objects by depth so
 * nearer things cover farther ones. The mode field switches between following the player and a
 * free camera, and handleInput, update, paint and setMode all read it.
 */
package game2;

import game2.com.silvershield.onepiece.Canvas;
import game.Font;
import game2.com.silvershield.onepiece.Graphics;
import game2.com.silvershield.onepiece.Group;

public final class GameScreen extends Screen {
	/**
	 * The player's own unit. Spawn calls compare owners against it so the player's effects skip
	 * the load cap, and in mode 0 the camera follows it.
	 */
	public static Unit state;
	/**
	 * Cleared by update once it reports dead. Actions 0 and 9 do nothing while it is null.
	 */
	public static Entity2 hero;
	/**
	 * Unit that the trade, invite, friend, chat and clan actions are sent to. Each of those cases
	 * does nothing while it is null.
	 */
	public static Entity2 target;
	/**
	 * Every drawn unit. paint sorts it by depth each frame, and update drops entries that are null
	 * or have finished fading out.
	 */
	public static Group units;
	/**
	 * Newly spawned effects wait here until update calls prepare() on them and moves the ready
	 * ones into enemies.
	 */
	public static Group effects;
	/**
	 * Active effect actors. Finished entries stay in place as slots for findFreeSlot until
	 * unloadLevel marks them removed.
	 */
	public static Group enemies;
	/**
	 * Floating texts and numbers, with finished entries reused by findFreeSlot in the same way as
	 * enemies.
	 */
	public static Group popups;
	public static Group traps;
	/**
	 * Position reports waiting to be applied. update empties it every frame and creates units for
	 * ids it does not know yet.
	 */
	public static Group pendingHits;
	
	/**
	 * Cursors into units and World.layers[3] for the depth merge in paint.
	 */
	private int unitIndex;
	private int projectileIndex;
	private Entity2 currentUnit;
	/**
	 * Sentinel whose y paint sets to 10000. Once units run out, every remaining layer-3 object
	 * sorts in front of it.
	 */
	private Entity2 idleUnit = new Entity2();
	
	public static Projectile2 currentProjectile;
	public static Projectile2 idleProjectile;
	
	public static Camera hudPanel;
	
	public ActionButton btnAttack,
		btnDefend, btnSkill, btnItems, btnBack, btnMap, btnMenu, 
		btnRetry, btnShop, btnChat, btnInfo, btnUp,
		btnDown, btnTarget, btnGuide, btnSettings, btnLeft, btnRight, 
		btnConfirm, btnTouchMode, btnStats, btnClose, btnQuit, btnHome,
		btnPlay, btnOptions, btnCommand, btnCancel, btnTitle;
	private ActionButton btnList, btnProfile;
	public ActionButton btnPartyInfo, btnOk, btnRank;
	private ActionButton btnParticles, btnAutoMove, 
		btnAutoCast, btnFx, btnMusic;
	
	public static ActionButton selectedSprite;
	/**
	 * Number of selected messages, refreshed by countSelectedUnits.
	 */
	public static int selectedCount;
	public static boolean dragging;
	public static boolean paused;
	/**
	 * How far the free camera has moved from dragStartX/dragStartY. The camera target is the start
	 * minus the offset.
	 */
	public static int dragOffsetX;
	public static int dragOffsetY;
	public static int dragStartX;
	public static int dragStartY;
	public static int dragTimer;
	public static Point mapLayer;
	public static Point overlayLayer;
	/**
	 * Zero while the camera follows the player. Any other value is free view, where keys pan the
	 * camera and focusUnit may be followed.
	 */
	public static byte mode;
	/**
	 * Unit followed in free view. When null, the key-driven drag position steers the camera.
	 */
	public static Entity2 focusUnit;
	public static boolean chatOpen;
	public static boolean inputLocked;
	public static Group waveQueue;
	private Group spareQueue = new Group();
	public static int frameTick;
	/**
	 * Counts down in update. While it is above zero in mode 0, the camera follows the first unit
	 * other than state.
	 */
	public static int shakeTimer;
	/**
	 * Vertical offset added to the status, minimap and hit panel positions.
	 */
	public static int lastTickSlot;
	public static Group hitQueue;
	public static boolean showHud;
	public static boolean hudLocked;
	public static boolean particlesOn;
	public static boolean allowSkills;
	public static boolean allowItems;
	public static boolean godMode;
	public static boolean allowMove;
	public static boolean scrollLock;
	public static boolean dialogOpen;
	public static boolean recording;
	public static boolean debugView;
	public static boolean pauseUpdates;
	public static byte shakeSeed;
	/**
	 * Offsets applied to the whole frame in paint, recomputed from World.shakeTime each frame.
	 */
	public static int shakeX;
	public static int shakeY;
	private Dialog dialog;
	private Dialog listDialog;
	
	private int reserved = Canvas.height / 6;
	/**
	 * Time of the last keep-alive check. Starting at 0 lets the first update pass the 30-second
	 * test once Game.currentTime reaches 30000.
	 */
	private long lastSaveTime = 0;
	/**
	 * Count of live, unfinished enemies from the last update. canSpawnEffect compares it against
	 * the load cap.
	 */
	public static int activeEnemies;
	public static Group particles;
	
	static {
		// Registers the class, then sets every static to its starting value.
		Static.regClass(82);
		cinitclone();
	}
	
	
	/**
	 * Puts the shared statics back to their defaults. Each group is replaced with a new empty one
	 * rather than cleared.
	 */
	public static void cinitclone()
	{
		state = new Unit();
		hero = null;
		units = new Group();
		effects = new Group();
		enemies = new Group();
		popups = new Group();
		traps = new Group();
		pendingHits = new Group();
		idleProjectile = new Projectile2();
		hudPanel = new Camera();
		selectedCount = 0;
		dragging = false;
		paused = false;
		mode = 0;
		focusUnit = null;
		inputLocked = false;
		chatOpen = false;
		// -1 matches none of the values that the respawn action (id 6) checks before re-enabling
		// Controls.
		frameTick = -1;
		lastTickSlot = 0;
		hitQueue = new Group();
		waveQueue = new Group();
		showHud = true;
		hudLocked = false;
		particlesOn = true;
		allowSkills = true;
		allowItems = true;
		godMode = false;
		allowMove = true;
		scrollLock = false;
		dialogOpen = false;
		recording = false;
		debugView = false;
		pauseUpdates = false;
		shakeSeed = 0;
		shakeX = 0;
		shakeY = 0;
		particles = new Group();
	}
	
	
	public final void onEnter()
	{
		// The soft keys are cleared before super.onEnter. setMode below sets them again when the
		// mode is not zero.
		Game.gameScreen.softKeyRight = null;
		Game.gameScreen.softKeyLeft = null;
		Game.gameScreen.softKeyCenter = null;
		Camera.noticeTimer = 0;
		
		super.onEnter();
		
		Game.nextScreen = null;
		// Reapplies the current mode so drag state is reset. In free view this also rebuilds the
		// camera origin and soft keys.
		setMode(mode);
		particles.clear();
		
		// Entering with the map ready while Unit.inMenu is set switches the Unit state to 7.
		if (Game.map.isReady() && (Unit.inMenu)) 
			Unit.setState((byte) 7);
		
		countSelectedUnits();
		ClanHandler.hasNewMember = false;
		
		// Stops at the first new clan member. The flag stays false if none is found or no clan
		// data exists.
		if (state.clan != null && Game.clanHandler != null)
		{
			for (int i=0;i< Game.clanHandler.members.size();++i)
			{
				Player p = (Player) Game.clanHandler.members.get(i);
				if (p.isNew)
				{
					ClanHandler.hasNewMember = true;
					return;
				}
			}
		}
	}
	
	
	public final void onExit()
	{
		Game.screenState = 2;
	}
	
	
	/**
	 * Counts the message screen's entries whose selected flag is set. The count stays 0 when that
	 * screen or its list is missing.
	 */
	public static void countSelectedUnits()
	{
		selectedCount = 0;
		
		if (Game.messageScreen != null && Game.messageScreen.messages != null)
		{
			for (int i=0;i< Game.messageScreen.messages.size();++i)
			{
				Message m = (Message) Game.messageScreen.messages.get(i);
				if (m.selected) selectedCount++;
			}
		}
	}
	
	
	/**
	 * Builds the buttons. The second argument is the id onAction switches on, and an optional
	 * third is the subType passed with it. Without a touch screen, the left and right soft keys
	 * start as attack and back.
	 */
	public GameScreen()
	{
		btnAttack = new ActionButton(Strings.attack, 0, this);
		btnDefend = new ActionButton(Strings.defend, 1, this);
		btnClose = new ActionButton(Strings.close, 2, 0, this);
		btnSkill = new ActionButton(Strings.skill, 3, 1, this);
		btnItems = new ActionButton(Strings.items, 27, 2, this);
		btnQuit = new ActionButton(Strings.quit, 28, this);
		btnBack = new ActionButton(Strings.back, 6, 0, this);
		btnMap = new ActionButton(Strings.map, 7, 0, this);
		btnMenu = new ActionButton(Strings.menu, 8, 0, this);
		selectedSprite = new ActionButton(Strings.selected, 9, 0, this);
		btnRetry = new ActionButton(Strings.retry, 10, 0, this);
		btnShop = new ActionButton(Strings.shop, 11, 0, this);
		btnInfo = new ActionButton(Strings.info, 12, 0, this);
		btnChat = new ActionButton(Strings.chat, 13, 0, this);
		btnHome = new ActionButton(Strings.items, 13, 0, this);
		btnUp = new ActionButton(Strings.scroll, 14, 0, this);	
		btnDown = new ActionButton(Strings.scroll, 15, 0, this);
		btnTarget = new ActionButton(Strings.target, 16, 0, this);	
		btnGuide = new ActionButton(Strings.guide, 17, 0, this);				
		btnSettings = new ActionButton(Strings.settings, 20, this);			
		btnLeft = new ActionButton(Strings.left, 21, this);			
		btnRight = new ActionButton(Strings.right, 22, this);			
		btnConfirm = new ActionButton(Strings.confirm, 23, this);
		btnConfirm.marked = true;
		btnTouchMode = new ActionButton(Strings.touchMode, 24, this);
		btnStats = new ActionButton(Strings.stats, 26, this);
		btnPlay = new ActionButton(Strings.target, 29, this);
		btnOptions = new ActionButton(Strings.items, 30, this);
		
		btnCommand = new ActionButton(Strings.command, 33, this);
		btnCancel = new ActionButton(Strings.cancel, 35, this);
		btnTitle = new ActionButton(Strings.titlePrefix + " " + Strings.titleSuffix, 36, this);
		btnList = new ActionButton(Strings.list, 37, this);
		
		new ActionButton(Strings.items, 38, this);
		
		btnProfile = new ActionButton(Strings.profile, 39, this);
		btnPartyInfo = new ActionButton(Strings.partyInfo, 40, this);
		btnRank = new ActionButton(Strings.rank, 41, this);
		btnOk = new ActionButton(Strings.ok, 42, this);
		btnParticles = new ActionButton(Strings.particles, 43, this);
	
		if (Game.touchScreen == false)
		{
			softKeyLeft = btnAttack;
			softKeyRight = btnBack;
		}
	}
	
	
	/**
	 * Dispatches a button press by id i. subType carries the extra value given when the button was
	 * made, such as a skill, map slot or unit id. Menus built here create buttons whose ids lead
	 * back into this switch, so some actions take two presses: id 2 with subType 0 asks for
	 * confirmation, and the confirming button (id 2, subType 2) sends the quit.
	 */
	public final void onAction(int i, int subType)
	{
		switch (i)
		{
			case 0: {
				if (hero != null)
				{
					if (!hero.isDead())
					{
						state.useAction();
					}
				}
				break;
			}
			
			case 1: {
				// The defend choice offers a button with id 2 and subType 1, which sends quit type
				// 1, plus the shared close button.
				Group menuGroup = new Group();
				menuGroup.add(new ActionButton(Strings.defend, 2, 1, this));
				menuGroup.add(btnClose);
				Game.askChoice(Strings.defendTitle, menuGroup, true);
				break;
			}
			
			case 2: {
				if (subType == 0)
				{
					Game.askConfirm(Strings.closeTitle, new ActionButton(Strings.close, 2, 2, this), true);
				}
				else if (subType == 1)
				{
					NetClient.getInstance().sendQuit((byte) 1);
					Game.closeMenu();
				}
				else if (subType == 2)
				{
					NetClient.getInstance().sendQuit((byte) 0);
					Game.closeMenu();
				}
				break;
			}
			
			case 29: {
				if (mode != 0)
				{
					// Free view only. Lists a free-view entry (id 32) and, for each unit with a
					// non-zero partyId, a follow entry (id 31) whose subType is the unit id.
					Group menuGroup = new Group();
					
					menuGroup.add(new ActionButton(Strings.freeView, 32, this));
					
					for (int index = 0; index < units.size(); index++)
					{
						Entity2 u = (Entity2) units.get(index);
						
						if (u.partyId != 0)
						{
							menuGroup.add(new ActionButton(Strings.followPrefix + u.name, 31, u.id, this));
						}
					}
					
					Game.menu.show(menuGroup, 2, Strings.followTitle);
				}
				
				break;
			}
			
			case 30: {
				if (mode != 0)
				{
					NetClient.getInstance().sendEndView();
				}
				
				break;
			}
			
			case 3: {
				// subType is cast to a byte, so only values from -128 to 127 arrive unchanged.
				byte id = (byte) subType;
				NetClient.getInstance().sendSkillChoice(id);
				break;
			}
			
			
			case 4: {
				Group group = getSkillMenu();
				Game.menu.show(group, 2, Strings.back);
				break;
			}
			
			case 5: {
				byte userId = (byte) subType;
				NetClient.getInstance().sendMapChoice(userId, (byte) 0);
				Game.closeMenu();
				break;
			}
			
			case 6: {
				NetClient.getInstance().sendRespawn();
				Game.loadingScreen.setType((byte) 0);
				Game.worldLoader.setReturnScreen(this);
				state.refreshStats();
				Game.startLoading();
				
				// Controls are re-enabled only when frameTick holds one of these four values.
				if (frameTick == 10 || frameTick == 14 || frameTick == 15 || frameTick == 16)
					Controls.setEnabled(true);
				
				break;
			}
			
			case 7: {
				// With no charges left, both map actions show a message and open nothing.
				if (state.charges <= 0)
				{
					Game.showMessage(Strings.notAvailable);
					break;
				}
				
				Group group = new Group();
				
				// Builds seven entries. Slot -1 is the default with subType -1. Slots 0 to 5 use
				// subType and option index slot+3, giving 3 to 8, with icon frame (slot+3)*3, for
				// example 9 for slot 0. Each entry returns through id 5, which sends its subType
				// as the map choice.
				for (int slot = -1; slot < 6; slot++)
				{
					ActionButton button;
					
					if (slot == -1)
					{
						button = new ActionButton(Strings.mapDefault, 5, -1, this);
					}
					else
					{
						button = new ActionButton(Strings.mapOptions[slot + 3], 5, slot + 3, this);
						button.setIcon(Gfx.icons, 3, (slot + 3) * 3, 0);
					}
					
					group.add(button);
				}
				
				Game.menu.show(group, 2, Strings.map);
				break;
			}
			
			case 8: {
				if (state.charges <= 0)
				{
					Game.showMessage(Strings.notAvailable);
					break;
				}
				
				// autoMode 0 sends choice -1 and any other value sends 0. The notice only reports
				// which request went out.
				if (state.autoMode == 0)
				{
					NetClient.getInstance().sendMapChoice((byte) -1, (byte) 0);
					Camera.showNotice(Strings.modeChangedNotice, Font.notice);
				}
				else
				{
					NetClient.getInstance().sendMapChoice((byte) 0, (byte) 0);
					Camera.showNotice(Strings.modeRestoredNotice, Font.notice);
				}
				
				break;
			}
			
			case 9: {
				if (hero != null)
					hero.interact();
				
				break;
			}
			
			case 10: {
				if (Unit.quests.size() > 0)
				{
					ListScreen.getInstance().reset();
					ListScreen.getInstance().show(Game.gameScreen);
				}
				
				break;
			}
			
			case 11: {
				if (target != null)
				{
					byte id = (byte) 0;
					NetClient.getInstance().sendTrade(id, target.id);
				}
				
				break;
			}
			
			case 12: {
				Game.loginScreen.hide();
				
				if (Game.loginScreen.nameField.getText().length() > 0)
				{
					Game.loginScreen.login(false, (byte) 0, Game.loginScreen.nameField.getText(), Game.loginScreen.passwordField.getText());
				}
				else
				{
					Game.accountScreen.form.show();
				}
				
				break;
			}
			
			case 13: {
				BattleScreen.pickedSlot = -1;
				Game.loginScreen.hide();
				break;
			}
			
			case 14:
			{
				Game.chatScreen.show(Game.gameScreen);
				break;
			}
			
			case 15:
			{
				if (target != null)
				{
					sendChat(target.name);
				}
				break;
			}
			
			case 16:
			{	
				Group menuGroup = buildCommandMenu();
				Game.menu.show(menuGroup, 2, Strings.target);
				break;
			}
			
			case 17: {
				if (Game.currentScreen != this || Game.popupMenu.visible || Game.activeDialog != null || Unit.chatting) 
					break;
				
				ActionMenu.getInstance().open();
				
				break;
			}
			
			case 18:
			{
				if (Unit.autoMove)
				{
					Unit.autoMove = false;
					Achievement.stopAutoMove();
					showCommandMenu();
				}
				else
				{
					ShopScreen shop = new ShopScreen();
					shop.init();
					Game.setScreen(shop);
				}
				break;
			}
			
			case 19:
			{
				InventoryScreen sp = new InventoryScreen();
				sp.init();
				Game.setScreen(sp);
				break;
			}
			
			case 20:
			{
				if (target != null)
				{
					byte userId = (byte) 0;
					NetClient.getInstance().sendInvite(userId, target.id);
				}
				break;
			}
			
			case 21:
			{
				if (LobbyPanel.active)
				{
					LobbyPanel.getInstance().show(this);
				}
				else
				{
					NetClient.getInstance().sendInvite((byte) 2, 0);
				}
				break;
			}
			
			case 22:
			{
				NetClient.getInstance().sendPartyAction((byte) 2, (byte) 2, (byte) 0);
				break;
			}
			
			case 23:
			{
				Game.messageScreen.show(this);
				break;
			}
			
			case 24:
			{
				// Flips touchType between 0 and 1 and relabels the button. It then saves the value
				// under SUB_TYPETOUCH and re-lays out the buttons and joystick. A failed save only
				// prints a trace, and the new mode still applies.
				if (Camera.touchType == 0)
				{
					Camera.touchType = 1;
				}
				else
				{
					Camera.touchType = 0;
				}
				
				btnTouchMode.label = Strings.touchMode;
				
				if (Camera.touchType == 0)
				{
					btnTouchMode.label = Strings.touchModeAlt;
					
					Camera.showNotice(Strings.touchTypeNotice, Font.notice);
				}
				else
				{
					Camera.showNotice(Strings.touchTypeAltNotice, Font.notice);
				}
				
				try {
					Rng.saveRecord("SUB_TYPETOUCH", new byte[] {Camera.touchType});
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				Camera.layoutButtons();
				Camera.layoutJoystick();
				break;
			}
			
			case 25:
			{
				if (Unit.autoCast)
				{
					Unit.autoCast = false;
					Achievement.stopAutoCast();
					showCommandMenu();
				}
				else
				{
					SettingsScreen sp = new SettingsScreen();
					sp.init();
					Game.setScreen(sp);
				}
				break;
			}
			
			case 26:
			{
				if (target != null)
				{
					byte userId = (byte) 0;
					NetClient.getInstance().sendFriendRequest(userId, target.id);
				}
				break;
			}
			
			case 27:
			{
				Game.askConfirm(Strings.itemsTitle, btnChat, true);
				break;
			}
			
			case 28:
			{
				if (target != null)
				{
					String targetName = target.name;
					NetClient.getInstance().sendMessage(targetName);
				}
				break;
			}
			
			case 31: {
				// Finds the unit by the id carried in subType. A miss leaves focusUnit null, which
				// falls back to key-driven panning.
				focusUnit = Entity2.find(subType, (byte) 0);
				break;
			}
			
			case 32: {
				focusUnit = null;
				break;
			}
			
			case 33: {
				// The command dialog is built once and reused, with its input cleared on later
				// openings. Its button (id 34) sends the typed text.
				if (dialog == null)
				{
					dialog = new Dialog();
					ActionButton button = new ActionButton(Strings.guide, 34, this);
					dialog.setup(Strings.commandPrompt, button, false, Strings.command);
				}
				else
				{
					dialog.input.setText("");
				}
				
				Game.setScreen(dialog);
				
				break;
			}
			
			case 34: {
				byte catId = (byte) 0;
				NetClient.getInstance().sendCommand(catId, dialog.input.getText());
				break;
			}
			
			case 35: {
				if (target != null)
				{
					NetClient.getInstance().sendRequest((byte) 6, target.id, target.kind, 0, "");
				}
				break;
			}
			
			case 36: {
				listDialog = Game.createInputDialog(Strings.listTitle, Strings.list, btnList);
				Game.setScreen(listDialog);
				break;
			}
			
			case 37: {
				// Reads listDialog, which id 36 assigns when it opens the dialog holding btnList.
				// Only the first two field texts are sent, as a pair. The sent message shows
				// whether or not anything went out.
				if (listDialog.fields != null)
				{
					String[] coordStr = new String[listDialog.fields.length];
					
					for (int index = 0; index < listDialog.fields.length; index++)
					{
						coordStr[index] = listDialog.fields[index].getText();
					}
					
					if (coordStr.length >= 2)
					{
						NetClient.getInstance().sendPair(coordStr[0], coordStr[1]);
					}
				}
				
				Game.showMessage(Strings.listSent);
				
				break;
			}
			
			case 38: {
				Game.askConfirm(Strings.homeTitle, btnHome, true);
				
				break;
			}
			
			case 39: {
				Group commandMenu = new Group();
				commandMenu.add(Game.gameScreen.btnMap);
				commandMenu.add(Game.gameScreen.btnMenu);
				
				Game.menu.show(commandMenu, 2, Strings.profile);
				
				break;
			}
			
			case 40: {
				// When clanState is not 1, clan data is requested and clanState is reset to 0
				// while a wait message shows. Once it is 1, the clan handler is created on first
				// use and shown.
				if (Unit.clanState != 1)
				{
					NetClient.getInstance().sendClanAction((byte) 9, "", 0, (byte) 0);
					Game.showWaiting(Strings.waiting, true);
					Unit.clanState = 0;
				}
				else
				{
					if (state.clan != null)
					{
						if (Game.clanHandler == null)
							Game.clanHandler = new ClanHandler(state.clan);
						
						Game.clanHandler.show(this);
					}
				}
				
				break;
			}
			
			case 41: {
				if (target != null)
				{
					byte catId = (byte) 0;
					NetClient.getInstance().sendClanAction((byte) 10, "", target.id, catId);
				}
				
				break;
			}
			
			case 42: {
				if (target != null && target.clan != null)
				{
					byte catId = (byte) 0;
					NetClient.getInstance().sendClanAction((byte) 11, "", target.clan.id, catId);
				}
				
				break;
			}
			
			case 43: {
				// Only flips the flag. buildCommandMenu reads it to label btnParticles.
				particlesOn = !particlesOn;
				
				break;
			}
			
			case 44: {
				// Ids 44 and 45 send option 0 or 1 with the value the menu button was built with.
				NetClient.getInstance().setOption((byte) 0, (byte)subType);
				break;
			}
				
			case 45: {
				NetClient.getInstance().setOption((byte) 1, (byte)subType);
				break;
			}
			
		}
	}
	
	/**
	 * Builds the command menu fresh on each call so its labels match the current settings. The
	 * auto-cast and auto-move buttons are recreated and checked when on, while btnParticles is
	 * reused and relabelled. The effects and music buttons carry subType 1 when their setting is 0
	 * and 0 otherwise, so a press requests the opposite value. The music entry appears only when
	 * Unit.musicIndex is not negative.
	 */
	private Group buildCommandMenu()
	{
		Group group = new Group();
		
		btnAutoCast = new ActionButton(Strings.offPrefix + Strings.autoCast, 25, this);
		
		if (Unit.autoCast)
		{
			btnAutoCast.label = Strings.onPrefix + Strings.autoCast;
			btnAutoCast.checked = true;
		}
		
		btnAutoMove = new ActionButton(Strings.offPrefix + Strings.autoMove, 18, this);
		
		if (Unit.autoMove)
		{
			btnAutoMove.label = Strings.onPrefix + Strings.autoMove;
			btnAutoMove.checked = true;
		}
		
		if (particlesOn)
		{
			btnParticles.label = Strings.onPrefix + Strings.particles;
		}
		else
		{
			btnParticles.label = Strings.offPrefix + Strings.particles;
		}
		
		group.add(new ActionButton(Strings.inventory, 19, this));
		group.add(btnAutoMove);
		group.add(btnAutoCast);
		group.add(btnParticles);
		
		btnFx = new ActionButton(Strings.onPrefix + Strings.effects, 44, 1, this);
		
		if (state.effectsSetting != 0)
		{
			btnFx = new ActionButton(Strings.offPrefix + Strings.effects, 44, 0, this);
		}
		
		if (Unit.musicIndex >= 0)
		{
			btnMusic = new ActionButton(Strings.onPrefix + Strings.music, 45, 1, this);
			
			if (state.musicSetting != 0)
			{
				btnMusic = new ActionButton(Strings.offPrefix + Strings.music, 45, 0, this);
			}
			
			group.add(btnMusic);
		}
		
		group.add(btnFx);
		
		return group;
	}
	
	/**
	 * Puts a rebuilt menu into the popup menu. It runs after auto-move or auto-cast is turned off,
	 * so the labels update in place.
	 */
	private void showCommandMenu() {
		Group group = buildCommandMenu();
		Game.popupMenu.setItems(group);
	}
	
	/**
	 * Refreshes stats first, then lists fixed buttons. btnRetry is added only when quests exist,
	 * and btnPartyInfo only when the player has a clan.
	 */
	public final Group getSkillMenu()
	{
		state.refreshStats();
		
		Group group = new Group();
		
		group.add(btnLeft);
		group.add(btnRight);
		group.add(btnConfirm);
		group.add(btnProfile);
		
		if (Unit.quests.size() > 0)
		{
			group.add(btnRetry);
		}
		
		if (state.clan != null)
		{
			group.add(btnPartyInfo);
		}
		
		group.add(btnUp);
		group.add(btnTarget);
		group.add(btnCommand);
		group.add(btnChat);
		
		return group;
	}
	
	
	/**
	 * Draws back to front: ground effects, layers 0 and 1, the map, the overlay, particles, traps
	 * and enemies below units, the depth-merged units, then front layers, bubbles, popups and the
	 * HUD. The world is drawn after translating by the shake offsets and the negated camera
	 * position.
	 */
	public final void paint(Graphics g) {
		int i;
		int j;
		
		shakeX = 0;
		shakeY = 0;
		
		// Above 100 the shake is vertical only, and the value 101 sets the counter to 0 so the
		// shake ends after this frame. From 1 to 100 both axes move, with x from Rng.randomInt(0,
		// 2).
		if (World.shakeTime > 0)
		{
			if (World.shakeTime > 100)
			{
				shakeY = Rng.jitter(3);
				
				if (World.shakeTime == 101)
					World.shakeTime = 0;
			}
			else
			{
				shakeY = Rng.jitter(3);
				shakeX = Rng.randomInt(0, 2);
			}
			
			World.shakeTime--;
		}
		
		g.translate(shakeX, shakeY);
		g.translate(-Screen.camera.x, -Screen.camera.y);
		
		if (World.loaded)
		{
			if (Game.sceneEffects != null)
			{
				Game.sceneEffects.drawBelow(g);
			}
			
			// hitQueue entries are drawn here in world space with the camera x, and again later as
			// HUD panels.
			for (i = 0; i < hitQueue.size(); i++)
			{
				Popup fx = (Popup) hitQueue.get(i);
				fx.draw(g, Screen.camera.x);
			}
			
			drawLayer(g, 0);
			drawLayer(g, 1);
			
			Game.map.draw(g);
			
			if (Game.sceneEffects != null)
			{
				Game.sceneEffects.drawAbove(g);
			}
			
			if (overlayLayer != null)
			{
				overlayLayer.drawBack(g);
			}
			
			for (i = 0; i < particles.size(); i++)
			{
				Particle particle = (Particle) particles.get(i);
				
				// Only type 0 particles are drawn. The sprite frame is variant*3 + frame, so
				// variant 1 at frame 2 uses frame 5.
				if (particle.type != 0) continue;
				
				Gfx.particleSprite.drawFrame(particle.variant * 3 + particle.frame, particle.x, particle.y, particle.direction, 3, g);
			}
			
			Camera.drawMarkers(g);
			
			for (i = 0; i < traps.size(); i++)
			{
				Creature cr = (Creature) traps.get(i);
				
				if (!cr.visible) continue;
				
				// Traps with layer -1 go under the units. The rest are drawn after them.
				if (cr.layer == -1)
				{
					cr.drawShadow(g);
					cr.drawBody(g);
					cr.drawName(g);
				}
			}
			
			drawLayer(g, 2);
			
			for (i = 0; i < enemies.size(); i++)
			{
				Actor e = (Actor) enemies.get(i);
				
				if (e == null) continue;
				
				// Enemies with layer -1 are drawn below the units here. Those with layer 0 or more
				// come after the front map layer.
				if (e.layer != -1 || e.removed || e.finished)
					continue;
				
				e.draw(g);
			}
			
			Rng.sortByDepth(units);
			
			// Merges the depth-sorted units with the layer-3 objects. The object goes first
			// whenever the unit's y + depthOffset is at least the object's y + World.depthOffset.
			// Example: a unit at y 200 with offset 10 gives 210, and an object at y 190 with
			// World.depthOffset 5 gives 195, so the object is drawn first and the unit covers it.
			// The y 10000 sentinels stand in for an exhausted list, so the other list's leftovers
			// drain in order.
			unitIndex = 0;
			projectileIndex = 0;
			idleUnit.y = 10000;
			idleProjectile.y = 10000;
			
			// Draw units and layer-3 objects interleaved by depth
			while (unitIndex < units.size() || 
					projectileIndex < World.layers[3].size())
			{
				try
				{
					currentUnit = idleUnit;
					currentProjectile = idleProjectile;
					
					if (unitIndex < units.size())
					{
						currentUnit = (Entity2) units.get(unitIndex);
					}
					
					if (projectileIndex < World.layers[3].size())
					{
						currentProjectile = (Projectile2) World.layers[3].get(projectileIndex);
					}
					
					if (currentProjectile != null)
					{
						if (currentUnit.y + currentUnit.depthOffset >= 
							currentProjectile.y + World.depthOffset)
						{
							projectileIndex++;
							currentProjectile.draw(g);
							continue;
						}
					}
					
					unitIndex++;
					
					// A null layer-3 entry cannot be compared, so it is stepped past while the
					// current unit is drawn.
					if (currentProjectile == null)
					{
						projectileIndex++;
					}
					
					currentUnit.draw(g);
				}
				catch (Exception e) {}
			}
			
			for (i = 0; i < traps.size(); i++)
			{
				Creature cr = (Creature) traps.get(i);
				
				if (!cr.visible) continue;
				
				if (cr.layer != -1)
				{
					cr.drawShadow(g);
					cr.drawBody(g);
					cr.drawName(g);
				}
			}
			
			if (mapLayer != null)
				mapLayer.drawFront(g);
			
			for (i = 0; i < World.bubbles.size(); i++)
			{
				Particle particle = (Particle) World.bubbles.get(i);
				// Bubbles drift by dx, dy on a six-frame cycle. Game.frame % 6 runs from 0 to 5,
				// so with dx 2 the bubble sits 0 to 10 pixels right of particle.x and then snaps
				// back.
				g.drawRegion(Gfx.bubbleImage, 0, 0, 12, 16, World.transforms[particle.direction], particle.x + Game.frame % 6 * particle.dx, particle.y + Game.frame % 6 * particle.dy, 3);
				Gfx.drawText(g, particle.text, particle.textX + Game.frame % 6 * particle.dx, particle.textY + Game.frame % 6 * particle.dy, particle.age);
			}
			
			for (i = 0; i < enemies.size(); i++)
			{
				Actor e = (Actor) enemies.get(i);
				
				if (e == null) continue;
				
				if (e.layer < 0 || e.removed || e.finished)
					continue;
				
				e.draw(g);
			}
			
			for (i = 0; i < popups.size(); i++)
			{
				Actor e = (Actor) popups.get(i);
				
				if (e == null) continue;
				
				if (e.removed || e.finished)
					continue;
				
				e.draw(g);
			}
			
			drawLayer(g, 4);
			drawLayer(g, 5);
			
			// Feature 1 hides the hero marker and info, the hotkeys, the panel and the quick
			// slots.
			if (!isFeatureDisabled((byte) 1))
			{
				if (hero != null && mode == 0)
				{
					// The marker is drawn for kinds 0 and 2. The info is drawn for kinds 0 and 1
					// unless action is 4.
					if (hero.kind == 0 || hero.kind == 2)
					{
						hero.drawMarker(g, hero.markerFrame, 1);
					}
					
					
					if (hero.action != 4)
					{
						if (hero.kind == 0 || hero.kind == 1)
						{
							hero.drawInfo(g);
						}
					}
				}
			}
			
			if (!isFeatureDisabled((byte) 2))
			{
				for (i = 0; i < units.size(); i++)
				{
					Entity2 e = (Entity2) units.get(i);
					// The player's own bubble is hidden while chatting.
					if (e == state && Unit.chatting) continue;
					if (e.chatBubble != null)
						e.chatBubble.draw(g);
				}
			}
			
			Camera.drawEffects(g, true);
			
			// The HUD is drawn only while this screen is current. Mode 0 shows the play HUD; other
			// modes show the view-mode overlay and touch controls.
			if (Game.currentScreen == this)
			{
				if (mode == 0)
				{
					if (World.type != 3)
					{
						if (!isFeatureDisabled((byte) 1))
						{
							Camera.drawHotkeys(g);
						}
					}
					
					Game.drawOverlay(g);
					
					if (Game.currentScreen == Game.gameScreen)
					{
						if ((World.type != 3) && (isFeatureDisabled((byte) 1) == false)
								&& (Game.popupMenu.visible == false)
								&& (Game.activeDialog == null)
								&& (Game.activeAlert == null))
						{
							// Draw hud panel
							Camera.drawPanel(g, 0, 0);
							hudPanel.draw(g);
						}
					}
					
					// World type 3 replaces the hotkeys, panel and quick slots with a progress bar
					// at an eighth of the screen height, for example y 40 on a 320-high canvas.
					if (World.type == 3)
					{
						Camera.drawProgress(g, 
								World.progress,
								World.progressMax,
								Canvas.centerX - 47,
								Canvas.height / 8,
								100, 12, 15);
						
						Font.main.drawString(g, Unit.progressText, Canvas.centerX, Canvas.height / 8 - 10, 2);
					}
					else if (isFeatureDisabled((byte) 1) == false)
					{
						Camera.drawQuickSlots(g);
						boolean canMove = true;
						
						// Under simple controls the status bar gets canMove false.
						if (Game.simpleControls)
							canMove = false;
						
						Camera.drawStatus(g, 3, 
									3 + lastTickSlot,
									canMove, 
									Font.hud);
					}
				}
				else if (Game.currentScreen == Game.gameScreen)
				{	
					if (Game.popupMenu.visible == false && Game.activeDialog == null)
					{
						Game.drawOverlay(g);
						
						Camera.drawViewMode(g);
						
						if (Game.touchScreen)
						{
							super.drawTouchControls(g);
						}
					}
				}
				
				Game.drawOverlay(g);
				
				if (isFeatureDisabled((byte) 1) == false)
				{
					hudPanel.drawOverlay(g);
				}
				
				// Touch controls or soft keys appear only when no dialog, alert or popup menu
				// covers the screen.
				if (Game.activeDialog == null)
				{
					if (Game.activeAlert == null)
					{
						if (Game.popupMenu.visible == false)
						{
							if (Game.touchScreen)
							{
								drawTouchControls(g);
							}
							else
							{
								drawSoftKeys(g);
							}
						}
					}
				}
				
				Camera.drawNotices(g);
				
				Camera.drawMinimap(g, Canvas.centerX - Camera.minimapWidth / 2, 0 + lastTickSlot, false);
				
				if (isFeatureDisabled((byte) 1) == false)
				{
					// Each hitQueue entry also gets a right-aligned HUD panel, with offsetY
					// setting its row. Its icon cycles through frames 12–14 for kind 0, or 15–17
					// otherwise, changing every 3 frames. Its hp and mp bars, 44 wide, sit 13 and
					// 18 pixels below j.
					for (i = 0; i < hitQueue.size(); i++)
					{
						Popup fx = (Popup) hitQueue.get(i);
						
						j = 0 + lastTickSlot + fx.offsetY;
						int centerX = Canvas.width - fx.width - 2;
						
						int textWidth = Font.main.stringWidth(fx.text);
						
						Gfx.drawPanel(g, centerX, j - 1, fx.width, 26);
						
						if (fx.kind == 0)
						{
							Gfx.icons.drawFrame(12 + Game.frame / 3 % 3, centerX + fx.width / 2 - textWidth / 2 - 4, j + 6, 0, 3, g);
						}
						else
						{
							Gfx.icons.drawFrame(15 + Game.frame / 3 % 3, centerX + fx.width / 2 - textWidth / 2 - 4, j + 6, 0, 3, g);
						}
						
						Gfx.drawText(g, fx.text, centerX + fx.width / 2 + 6, j, 2);
						j += 13;
						
						Camera.drawBar(g, (byte)1, 
								fx.hp, 
								fx.maxHp, 
								centerX + (fx.width - 44) / 2,
								j, 
								10, 
								4, 
								44, -1, false, 0, false);
						
						j += 5;
						
						Camera.drawBar(g, (byte)2, 
								fx.mp, 
								fx.maxMp, 
								centerX + (fx.width - 44) / 2,
								j, 
								10, 
								4, 
								44, -1, false, 0, false);
					}
				}
			}
		}
		else
		{
			// Before the world loads, only world type 5 draws anything, through ScrollLayer.
			if (World.type == 5)
			{
				ScrollLayer.draw(g);
			}
		}
	}
	
	
	/**
	 * Draws each visible object of one World.layers list in order. currentProjectile is left set
	 * to the last object visited, whether or not it was visible.
	 */
	private static void drawLayer (Graphics g, int layer)
	{
		for (int i = 0; i < World.layers[layer].size(); i++)
		{
			Projectile2 proj = (Projectile2) World.layers[layer].get(i);
			currentProjectile = proj;
			
			if (proj.isVisible() == false) continue;
			
			proj.draw(g);
		}
	}
	
	
	/**
	 * Advances one frame: keep-alive, per-object updates, queued positions, the camera, promotion
	 * of spawned effects, particle ageing and timed cache release. Before the world is loaded,
	 * only ScrollLayer runs, and only for world type 5.
	 */
	public final void update()
	{
		// Treats Game.currentTime as milliseconds and checks every 30 seconds. A keep-alive goes
		// out only while Unit.keepAliveSent is false, and the flag set here blocks further sends
		// until it is cleared.
		if ((Game.currentTime - lastSaveTime) / 1000 >= 30)
		{
			lastSaveTime = Game.currentTime;
			
			if (Unit.keepAliveSent == false)
			{
				NetClient.getInstance().sendKeepAlive();
				Unit.keepAliveSent = true;
			}
		}
		
		if (World.loaded == false)
		{
			if (World.type == 5)
			{
				ScrollLayer.update();
			}
			
			return;
		}
		
		for (int i = 0; i < hitQueue.size(); i++)
		{
			Popup fx = (Popup) hitQueue.get(i);
			fx.update();
		}
		
		if (Camera.noticeTimer > -5)
			Camera.tickNotice();
		
		if (Game.sceneEffects != null)
		{
			Game.sceneEffects.move();
			Game.sceneEffects.update();
		}
		
		/** Update projectiles */
		for (int i = 0; i < World.layers[3].size(); i++)
		{
			Projectile2 p = (Projectile2) World.layers[3].get(i);
			/** Only process those that are allowed to */
			if (p.status == 1) p.update();
		}
		
		for (int i = 0; i < units.size(); i++)
		{
			Entity2 e = (Entity2) units.get(i);
			
			// Units flagged removing keep updating while fadeTicks counts down. At 0 or below, or
			// when the entry is null, the unit is removed and i is stepped back so the next entry
			// is not skipped.
			if (e == null || e.removing)
			{
				if (e == null || e.fadeTicks <= 0)
				{
					units.removeAt(i);
					i--;
					continue;
				}
				
				e.fadeTicks--;
			}
			
			e.update();
			// depth caches y + depthOffset, which paint sorts units by.
			e.depth = e.y + e.depthOffset;
		}
		
		int j = 0;
		
		// j never advances. Each pass removes entry 0, so the whole queue is drained this frame.
		while (j < pendingHits.size())
		{
			PendingHit hit = (PendingHit) pendingHits.get(j);
			Entity2 e;
			
			// Unknown ids become new units, and a request for their details goes out. Kind 1
			// becomes an Entity; kinds 0 and 2 become a Creature2 facing 0 or 2 at random. Other
			// unknown kinds are dropped.
			if ((e = Entity2.find((int) hit.id, hit.kind)) == null)
			{
				if (hit.kind == 1)
				{
					Entity2 enemy = (Entity) new Entity(hit.id, hit.x, hit.y);
					units.add(enemy);
					NetClient.getInstance().requestNpcInfo(hit.id);
					enemy.lastSeen = Game.currentTime;
				}
				else if (hit.kind == 0 || hit.kind == 2)
				{
					Entity2 creature = (Entity2) new Creature2(hit.id, hit.kind, "", hit.x, hit.y);
					creature.direction = Rng.nextInt(2) == 0 ? 0 : 2;
					units.add(creature);
					NetClient.getInstance().requestCharInfo(hit.id);
					creature.lastSeen = Game.currentTime;
				}
			}
			else
			{
				// For the player, only the server position is stored and flagged. Other units get
				// a move target unless they are in action 2 or 4 or following a path. A negative
				// moveDelay becomes Game.frame % 10 + 1, a value from 1 to 10.
				if (e == state)
				{
					e.serverX = hit.x;
					e.serverY = hit.y;
					Unit.positionChanged = true;
				}
				else if (e.action != 2 && e.action != 4 && e.path == null)
				{
					if (e.moveDelay < 0)
						e.moveDelay = (Game.frame % 10) + 1;
					
					e.moveX = hit.x;
					e.moveY = hit.y;
				}
			}
			
			pendingHits.removeAt(j);
		}
		
		// Null and removed enemies are dropped. Finished ones stay as free slots but are neither
		// counted nor updated.
		activeEnemies = 0;
		for (int k = 0; k < enemies.size(); k++)
		{
			Actor actor;
			
			if ((actor = (Actor) enemies.get(k)) == null ||
				actor.removed)
			{
				enemies.removeAt(k);
				k--; 
				continue;
			}
			else
			{
				if (actor.finished)
					continue;
			}
			
			activeEnemies++;
			
			actor.update();
		}
		
		for (int l = 0; l < popups.size(); l++)
		{
			Actor actor = (Actor) popups.get(l);
			
			if (actor == null) continue;
			
			if (actor.removed)
			{
				popups.removeAt(l);
				l--;
				continue;
			}
			
			if (actor.finished)
				continue;
			
			actor.update();
		}
		
		if (shakeTimer > 0)
		{
			shakeTimer--;
		}
		
		// While dragging, the camera targets the start minus the offset. In mode 0 and not paused,
		// it follows the player, or the first other unit while shakeTimer runs. In free view it
		// follows focusUnit if set, otherwise the drag position.
		if (dragging)
		{
			Screen.camera.scrollTo(
					dragStartX - dragOffsetX,
					dragStartY - dragOffsetY,
					isViewLocked());
		}
		else
		{
			if (mode == 0)
			{
				if (paused == false)
				{
					boolean otherUnits = false;
					
					if (shakeTimer > 0)
					{
						if (units.size() > 1)
						{
							for (int i = 0; i < units.size(); i++)
							{
								Entity2 creature = (Entity2) units.get(i);
								
								if (creature == state) continue;
								
								Screen.camera.follow(creature.x - Canvas.width / 2,
										creature.y - (Canvas.height / 3 << 1));
								otherUnits = true;
								
								break;
							}
						}
					}
					
					if (otherUnits == false)
					{
						if (World.type == 7)
						{
							// World type 7 places the camera target four fifths of the canvas
							// height above the player instead of two thirds. On a 320-high canvas,
							// 320/5<<2 is 256 against 320/3<<1 = 212.
							Screen.camera.follow(state.x - Canvas.width / 2,
									state.y - (Canvas.height / 5 << 2));
						}
						else
						{
							Screen.camera.follow(state.x - Canvas.width / 2,
									state.y - (Canvas.height / 3 << 1));
						}
					}
				}
			}
			else
			{
				if (focusUnit == null)
				{
					Screen.camera.scrollTo(
							dragStartX - dragOffsetX,
							dragStartY - dragOffsetY, isViewLocked());
				}
				else
				{
					Screen.camera.follow(focusUnit.x - Canvas.width / 2,
							focusUnit.y - (Canvas.height / 3 << 1));
				}
			}
		}
		
		Screen.camera.update();
		
		if (hero != null)
		{
			if (hero.isDead() == true)
			{
				hero = null;
				softKeyCenter = null;
			}
		}
		
		// Only the entries present at the start are handled, each taken from index 0, so effects
		// queued during prepare() wait for the next frame. Ready entries fill the first finished
		// slot in enemies or go on the end. Every processed entry leaves the queue, ready or not.
		int original = effects.size();
		
		for (int i = 0; i < original; i++)
		{
			Actor e = (Actor) effects.get(0);
			
			if (e.prepare())
			{
				int nextSlot = findFreeSlot(enemies);
				
				if (nextSlot == enemies.size())
				{
					enemies.add(e);
				}
				else
				{
					enemies.insert(e, nextSlot);
				}
			}
			
			effects.removeAt(0);
		}
		
		Camera.updateMarkers();
		Camera.updateEffects();
		Camera.updateStatus();
		
		if (mapLayer != null)
			mapLayer.animate();
		
		if (overlayLayer != null)
			overlayLayer.update();
		
		for (int i = 0; i < particles.size(); i++)
		{
			Particle particle = (Particle) particles.get(i);
			particle.age++;
			
			// Particles of other types only age here and are never removed by this loop.
			if (particle.type != 0) continue;
			
			// Frames switch at four sixths and five sixths of life: life 18 gives frame 1 at age
			// 12 and frame 2 at age 15. A particle is removed at the end of its life when more
			// than 20 exist. Otherwise it is removed after 1.5 times its life (age 28 for life
			// 18), and it never passes age 99.
			if (particle.age == (particle.life / 6) << 2)
				particle.frame = 1;
			
			if (particle.age == (particle.life / 6) * 5)
				particle.frame = 2;
			
			if ((particle.age >= particle.life && particles.size() > 20) ||
					particle.age > particle.life + particle.life / 2 || particle.age >= 100)
			{
				particles.remove(particle);
				i--;
				continue;
			}
		}
		
		for (int i = 0; i < traps.size(); i++)
		{
			Creature cr = (Creature) traps.get(i);
			cr.update();
			cr.animate();
		}
		
		// Release cached resources in turns over a 2000-frame cycle
		int tick = (Game.frame  % 2000);
		
		if (tick == 0)
		{
			unloadLevel(1);
		}
		
		if (tick == 500)
		{
			unloadLevel(2);
		}
		
		if (tick == 1500)
		{
			unloadLevel(3);
		}
		
		if (tick == 1999)
		{
			unloadLevel(4);
		}
	}
	
	
	/**
	 * Allows new effects until activeEnemies passes 20 on low-end devices or 100 elsewhere, using
	 * the count from the last update.
	 */
	private static boolean canSpawnEffect()
	{
		if ((Game.lowEnd && activeEnemies > 20) ||
				(activeEnemies > 100))
			return false;
		
		return true;
	}
	
	
	/**
	 * Releases one group of caches per level, passing 60 (120 for sounds) to each release, then
	 * calls System.gc(). Levels 1 and 3 also mark finished enemies or popups as removed, so update
	 * drops them and their slots are no longer reused.
	 */
	public static void unloadLevel(int level)
	{
		if (level == 0 || level == 1)
		{
			Cache.release(Cache.mapTiles, 60, false);
			Cache.release(Cache.mapObjects, 60, false);
			Cache.release(Cache.mapDecor, 60, false);
			
			for (int i = 0; i < enemies.size(); i++)
			{
				Actor fx = (Actor) enemies.get(i);
				
				if (fx.finished)
					fx.removed = true;
			}
		}
		else if (level == 0 || level == 2)
		{
			Cache.release(Cache.monsterImages, 60, false);
			Cache.release(Cache.npcImages, 60, false);
			Timer.release(Timer.sounds, 120);
			Cache.release(Cache.petImages, 60, false);
		}
		else if (level == 0 || level == 3)
		{
			Cache.release(Cache.effectImages, 60, false);
			Cache.release(Cache.skillImages, 60, false);
			Cache.release(Cache.itemImages, 60, false);
			Cache.release(Cache.iconImages, 60, false);
			
			for (int j = 0; j < popups.size(); j++)
			{
				Actor fx = (Actor) popups.get(j);
				
				if (fx.finished)
					fx.removed = true;
			}
		}
		else if (level == 0 || level == 4)
		{
			Cache.release(Cache.hairImages, 60, false);
			Cache.release(Cache.bodyImages, 60, false);
			Cache.release(Cache.weaponImages, 60, false);
			Cache.release(Cache.headImages, 60, false);
		}
		
		System.gc();
	}
	
	
	/**
	 * In mode 0, keys go to the player. In free view, one of keys 0–3 per frame moves the drag
	 * offset by 10 pixels, with key 0 checked first, and each move sets dragTimer to 40.
	 */
	public final void handleInput()
	{
		if (mode == 0)
		{
			if (state != null)
				state.handleKeys();
		}
		else
		{
			boolean moved = false;
			
			if (Game.isKeyDown(0))
			{
				dragOffsetX += 10;
				moved = true;
			}
			else if (Game.isKeyDown(2))
			{
				dragOffsetX -= 10;
				moved = true;
			}
			else if (Game.isKeyDown(1))
			{
				dragOffsetY += 10;
				moved = true;
			}
			else if (Game.isKeyDown(3))
			{
				dragOffsetY -= 10;
				moved = true;
			}
			
			if (moved)
			{
				dragTimer = 40;
				
				// The first move only starts the drag from the camera's current position and
				// zeroes the offsets, so its 10-pixel step is dropped.
				if (dragging == false)
				{					
					dragStartX = Screen.camera.x;
					dragStartY = Screen.camera.y;
					dragOffsetX = 0;
					dragOffsetY = 0;
					dragging = true;
				}
				else
				{
					// Clamps start minus offset into 0..maxX and 0..maxY. Start 30 with offset 40
					// gives -10, so the offset becomes 30 and the target 0.
					if (dragStartX - dragOffsetX <= 0)
					{
						dragOffsetX = dragStartX;
					}
					
					if (dragStartX - dragOffsetX >= Screen.camera.maxX)
					{
						dragOffsetX = dragStartX - Screen.camera.maxX;
					}
					
					if (dragStartY - dragOffsetY <= 0)
					{
						dragOffsetY = dragStartY;
					}
					
					if (dragStartY - dragOffsetY >= Screen.camera.maxY)
					{
						dragOffsetY = dragStartY - Screen.camera.maxY;
					}
				}
			}
		}
		
		super.handleInput();
	}
	
	
	public final void handleTouch()
	{
		// The base handler runs first, even before the world has loaded.
		super.handleTouch();
		
		if (World.loaded == false)
		{
			if (World.type == 5)
			{
				ScrollLayer.handleTouch();
			}
			
			return;
		}
		
		// The HUD panel gets touches only while this screen is current, through the view-mode
		// handler when mode is not 0.
		if (Game.currentScreen == Game.gameScreen)
		{
			if (mode == 0)
			{
				hudPanel.handleTouch();
			}
			else
			{
				hudPanel.handleViewTouch();
			}
		}
	}
	
	
	/**
	 * Appends without ordering; paint sorts units by depth each frame.
	 */
	public static void addUnit(Entity2 creature)
	{
		units.add(creature);
	}
	
	
	public static Projectile2 newInputPanel(String title, String text)
    {
		InputPanel fx = new InputPanel(text);
		return fx;
    }
	
	
	/**
	 * Flags every unit for fade-out except the player and kind-10 units owned by the player.
	 * update removes them once fadeTicks runs out, while traps are cleared at once.
	 */
	public static void clearUnits()
	{
		for (int i = 0; i < units.size(); i++)
		{
			Entity2 u = (Entity2) units.get(i);
			
			if (u == state || (u.kind == 10 && u.ownerId == state.id)) continue;
			
			u.removing = true;
		}
		
		traps.clear();
	}
	
	
	/**
	 * Returns the first index holding a finished, not-removed actor, or the size when there is
	 * none, which callers treat as append. Example: [active, finished, active] gives 1, and an
	 * empty group gives 0.
	 */
	public static int findFreeSlot(Group group)
	{
		int length = group.size();
		
		for (int i = 0; i < group.size(); i++)
		{
			Actor fx = (Actor) group.get(i);
			
			if (fx.finished && !fx.removed)
			{
				return i;
			}
		}
		
		return length;
	}
	
	
	/**
	 * Effects owned by the player always queue; others are dropped while canSpawnEffect refuses.
	 * The new Enemy is only queued in effects, and update later prepares it and moves it into
	 * enemies.
	 */
	public static void spawnEffect(short type, int x, int y, int z, int aiType, 
			byte state, Entity2 owner)
	{
		if (owner != GameScreen.state && !canSpawnEffect()) return;
			
		Enemy enemy = new Enemy(type, (byte) x, y, z, aiType, state, owner);
		effects.add(enemy);
	}
	
	
	/**
	 * Same load check and queueing as the overload above, without an AI type.
	 */
	public static void spawnEffect(short type, int x, int y, int z,
			byte state, Entity2 owner)
	{
		if (owner != GameScreen.state && !canSpawnEffect()) return;
			
		Enemy enemy = new Enemy(type, (byte) x, y, z, state, owner);
		effects.add(enemy);
	}
	
	
	/**
	 * Applies the same load check, then queues an effect built with p5 and level.
	 */
	public static void spawnEffect(short type, int x, int y, int z,
			int p5, int level, byte state, Entity2 owner)
	{
		if (owner != GameScreen.state && !canSpawnEffect()) return;
		
		Enemy enemy = new Enemy(type, (byte) 0, y, z, p5, level, state, owner);
		effects.add(enemy);
	}
	
	
	/**
	 * Applies the same load check and passes 0 as the final Enemy argument.
	 */
	public static void spawnEffect(short type, int x, int y, int z,
			short level, byte state, byte p10, Entity2 owner)
	{
		if (owner != GameScreen.state && !canSpawnEffect()) return;
		
		Enemy enemy = new Enemy(type, (byte) x, y, z, level, state, p10, owner, 0);
		effects.add(enemy);
	}
	
	
	/**
	 * Same as the overload above, with p12 passed through as the final argument.
	 */
	public static void spawnEffect(short type, int x, int y, int z, 
			short level, byte state, byte p10, Entity2 owner, int p12)
	{
		if (owner != GameScreen.state && !canSpawnEffect()) return;
		
		Enemy enemy = new Enemy(type, (byte) 0, y, z, level, state, p10, owner, p12);
		effects.add(enemy);
	}
	
	
	/**
	 * Skill attacks skip the load check and go straight into the effects queue, targeting the
	 * given group.
	 */
	public static void spawnSkillAttackGroup(Skill skill, Entity2 creature, Group targets)
	{
		BossController attack = new BossController(skill.id, 0, creature, targets);
		effects.add(attack);
	}
	
	
	/**
	 * Takes area, power and delay from the skill itself, also without a load check.
	 */
	public static void spawnSkillAttack(Skill skill, Entity2 creature)
	{
		BossController attack = new BossController(skill, creature, skill.area, skill.power, skill.delay);
		effects.add(attack);
	}
	
	
	/**
	 * Reuses the first finished popup slot or appends, so popups does not grow while finished
	 * entries wait.
	 */
	public static void addFloatingText(String text, int x, int y, byte timer)
	{
        FloatingText item = new FloatingText(text, x, y, timer);
        int nextSlot = findFreeSlot(popups);
        
        if (nextSlot == popups.size())
        {
        	popups.add(item);
        }
        else
        {
        	popups.insert(item, nextSlot);
        }
	}
	
	
	/**
	 * Same slot reuse as above, for text tied to a sprite and player id.
	 */
	public static void addFloatingText(String text, int x, int y, byte timer, Sprite player, int player_id)
	{
        FloatingText item = new FloatingText(text, x, y, timer, player, player_id);
        int nextSlot = findFreeSlot(popups);
        
        if (nextSlot == popups.size())
        {
        	popups.add(item);
        }
        else
        {
        	popups.insert(item, nextSlot);
        }
	}
	
	
	/**
	 * Same slot reuse as above, for a number instead of a string.
	 */
	public static void addFloatingNumber(int digit, int x, int y, byte timer)
	{
        FloatingText item = new FloatingText(digit, x, y, timer);
        int nextSlot = findFreeSlot(popups);
        
        if (nextSlot == popups.size())
        {
        	popups.add(item);
        }
        else
        {
        	popups.insert(item, nextSlot);
        }
	}
	
	
	/**
	 * Builds an effect without queuing it, so the caller decides where it goes.
	 */
	public static Actor createEffectNoOwner(short type, int x, int y, int z, byte state, Entity2 owner)
	{
		Enemy enemy = new Enemy(type, (byte) 0, y, z, state, null);
		return enemy;
	}
	
	
	/**
	 * Builds an unqueued effect from w and h with state 0 and no owner.
	 */
	public static Actor createEffect(short type, int x, int y, int z, int w, int h)
	{
		Enemy enemy = new Enemy(type, (byte) 0, y, z, w, h, (byte) 0, null);
		return enemy;
	}
	
	
	/**
	 * Every mode change resets the drag state. Entering a non-zero mode also locks input, drops
	 * the followed unit and swaps the soft keys to btnPlay and btnOptions.
	 */
	public final void setMode(byte newMode)
	{
		mode = newMode;
		dragging = false;
		dragOffsetX = 0;
		dragOffsetY = 0;
		
		if (mode != 0)
		{
			inputLocked = true;
			focusUnit = null;
			softKeyCenter = null;
			softKeyRight = btnPlay;
			softKeyLeft = btnOptions;
			// Aims at the player and takes the camera's target as the drag origin. With zero
			// offsets, free view starts where following would have placed the camera.
			Screen.camera.follow(state.x - (Canvas.width / 2), state.y - (Canvas.height / 3 << 1));
			dragStartX = Screen.camera.targetX;
			dragStartY = Screen.camera.targetY;
		}
	}

	
	/**
	 * While paused, mode 0 stops moving the camera toward the player; updates still run.
	 */
	public static void setFrozen(boolean value)
	{
		paused = value;
	}
	
	
	/**
	 * Skipped on low-end devices or past 100 particles. The start position is jittered by
	 * Rng.jitter(2) on each axis, and depth picks variant 0 or 1. Life is drawn from 15–25 under
	 * 50 particles, otherwise from 8–15.
	 */
	public static void spawnParticle(byte type, int posX, int posY, 
			int direction, byte depth)
	{
		if (Game.lowEnd || particles.size() > 100) return;
		
		Particle d = new Particle(posX + Rng.jitter(2), posY + Rng.jitter(2));
		d.type = 0;
		d.variant = depth % 2;
		
		if (particles.size() < 50)
		{
			d.life = Rng.randomBetween(15, 25);
		}
		else
		{
			d.life = Rng.randomBetween(8, 15);
		}
		
		d.direction = direction;
		
		particles.add(d);
	}
	
	
	/**
	 * Queues a Controls object built from the two values into waveQueue.
	 */
	public static void addScorePopup(int digit, int counter)
	{
		Controls controls = new Controls(digit, counter);
		waveQueue.add(controls);
	}
	
	
	public static void sendMessage(String s)
	{
		NetClient.getInstance().sendMessage(s);
	}
	
	
	/**
	 * Opens a chat channel named by s and adds a type 2 message for it, then shows the chat screen
	 * over the game screen.
	 */
	public static void sendChat(String s)
	{
		Game.chatScreen.openChannel(s, "", "", (byte)0, true);
		Message.add(-1, (byte)2, s, "", 0);
		Game.chatScreen.show(Game.gameScreen);
	}
	
	
	/**
	 * godMode disables every feature. Otherwise ids 0, 1 and 2 follow allowMove, allowSkills and
	 * allowItems, and any other id stays enabled.
	 */
	public static boolean isFeatureDisabled(byte feature_id)
	{
		if (godMode == true)
			return true;
		
		if (feature_id == 0 && !allowMove)
			return true;
		
		if (feature_id == 1 && !allowSkills)
			return true;
		
		if (feature_id == 2 && !allowItems)
			return true;
		
		return false;
	}
	
	
	/**
	 * True only on maps 100 and 101. The result is passed to camera.scrollTo when panning freely.
	 */
	private static boolean isViewLocked()
	{
		if ((Game.map.id == 100 || Game.map.id == 101))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
