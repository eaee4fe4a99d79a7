/*
 * Runs the battle view: static lists hold entities, pending and active effects, floating messages,
 * pickups, queued spawn or move requests and particles, and other classes read and write them
 * through the class. Each tick, updateFrame pings the server every 30 seconds and updates
 * entities, dropping those marked for removal. It also turns the spawn queue into new monsters,
 * new players or move targets, moves the camera, promotes ready pending effects into the active
 * list and trims image caches on a 2000-frame cycle. render paints background layers, then merges
 * depth-sorted entities with layer-3 map objects, then effects, messages and the HUD. handleAction
 * maps button action codes to network requests, popups and dialogs, while spawnEffect, spawnHit
 * and addMessage fill the lists that updateFrame later consumes.
 */
package game4;

import game4.com.silvershield.onepiece.Display;
import game.Font;
import game4.com.silvershield.onepiece.Graphics;
import game4.com.silvershield.onepiece.ObjectList;

/**
 * All battle state is static and shared, while the buttons and dialogs belong to each instance;
 * constructing a second instance replaces the static targetButton.
 */
public final class  BattleScreen2 extends Screen {	
	// 플레이어 자신 정보
	public static LocalPlayer player;
	// 마지막으로 선택했던 타겟 정보
	public static Entity target;
	// 필드에 있는 콘트롤 개체
	public static Entity selected;
	// 존재하는 개체
	public static ObjectList entityList;
	// 펜딩중인 이펙트 정보
	public static ObjectList pendingEffects;
	/**
	 * Active effects promoted from pendingEffects by updateFrame, which also drops null or removed
	 * entries and counts the unfinished ones into enemyCount.
	 */
	public static ObjectList enemies;
	// 메시지
	public static ObjectList messages;
	/**
	 * Entries with layer -1 are drawn below the entity pass in render; all other layers are drawn
	 * above it.
	 */
	public static ObjectList pickups;
	// 생성하거나 이동시킬 개체 정보 큐
	public static ObjectList spawnQueue;
	
	/**
	 * Scratch cursor shared by drawLayer and the depth merge in render; it carries no meaning
	 * between frames.
	 */
	public static MapObject currentEffect;
	// 그리기 순서 비교용 기본값
	public static MapObject fallbackEffect;
	
	/**
	 * Random screen offset recomputed at the start of every render while Stage.shakeTicks is
	 * positive, otherwise reset to zero.
	 */
	public static int shakeX, shakeY;
	// 배틀 HUD
	public static Hud overlay;	
	// 버튼
	public Button optionsButton;
	public Button exitButton;
	private Button commandButton;
	private Button friendsButton;
	public Button helpButton;
	public Button retreatButton;
	public Button itemsButton;
	public Button heroButton;
	public Button summonButton;
	public Button inspectButton;
	public Button mapButton;
	public Button chatButton;
	public Button inventoryButton;
	public Button tradeButton;
	public Button craftButton;
	public Button sellButton;
	public Button buyButton;
	public Button rankingButton;
	public Button guildButton;
	public Button toggleButton;
	public Button touchModeButton;
	public Button backButton;
	public Button shopButton;
	public Button craftMenuButton;
	public Button shopMenuButton;
	public Button musicButton;
	public Button mapIconButton;
	public Button mailButton;	
	/**
	 * Its label is rewritten by buildMenu each time the menu is built, so it always shows the
	 * current soundEnabled state.
	 */
	private Button soundToggleButton;
	/**
	 * Recreated on every buildMenu call, together with the auto-skill, party-option and speed
	 * toggles.
	 */
	private Button autoBattleButton;
	private Button autoSkillButton;
	private Button touchToggleButton;	
	private Button speedToggleButton;
	public Button shareButton;
	public Button titleButton;
	public Button inviteButton;
	public Button leaveButton;
	public Button kickButton;	
	public Button skillButton;
	
	public static Button targetButton;

	
	// 준비 완료한 파티원 수
	public static int readyCount;
	
	/**
	 * True while view-mode panning with the direction keys is running; updateFrame then ignores
	 * the follow logic and scrolls to dragStart minus dragOffset.
	 */
	public static boolean dragActive ;
	
	/**
	 * When true, updateFrame stops moving the camera in mode 0; set through setCameraLocked.
	 */
	public static boolean cameraLocked ;
	
	/**
	 * Accumulated pan in pixels, 10 per frame a key is held; the camera target is dragStart minus
	 * this offset.
	 */
	public static int dragOffsetX , dragOffsetY ;
	
	/**
	 * Camera position captured when a pan begins, or the centred destination chosen by setMode.
	 */
	public static int dragStartX, dragStartY ;
		
	/**
	 * Set to 40 on every frame a pan key is held.
	 */
	public static int dragTimer;
	
	/**
	 * The left joystick is drawn after the entity pass; the right one has only its base drawn,
	 * before the particles.
	 */
	public static Joystick leftJoystick;
	public static Joystick rightJoystick;	
	
	// 선택한 모드
	public static byte mode;
	
	// 타겟을 락온
	public static Entity lockedTarget;
	
	// 모드가 시작된 여부
	public static boolean modeActive;
	
	// 재시작 중인 여부
	public static boolean pendingRestart;
	
	/**
	 * Created by action 36 and read back by action 37 when the command button is pressed.
	 */
	private Dialog dialog;
	
	/**
	 * Created on the first mail action and reused afterwards, with its input cleared before each
	 * showing.
	 */
	private Dialog mailDialog;
	
	// 뎀지 폰트 표기
	public static ObjectList damageDigits;
	
	// 캐릭터 메뉴버튼을 선택했는지
	public static int selectedMenu;
	
	// 쿨다운 
	public static int cooldownTicks;
	
	/**
	 * Vertical shift added to the player info, money display and right-edge status panels.
	 */
	public static int hudOffset;
	
	/**
	 * StatusPopup entries, each drawn twice per frame: once in world space and once as a panel at
	 * the right screen edge.
	 */
	public static ObjectList popups;
	/**
	 * Cursors for the entity side and the layer-3 side of the depth merge in render.
	 */
	private int entityIndex;
	private int effectIndex;
	private Entity currentEntity;
	/**
	 * Sentinel whose y is set to 10000 each frame, so that once entityList is exhausted the
	 * remaining layer-3 objects win the comparison.
	 */
	private Entity fallbackEntity = new Entity();	
	
	public static boolean canMove;
	
	private ObjectList pendingHits = new ObjectList();
	
	public static boolean autoPlay;
	
	public static boolean soundEnabled;
	
	/**
	 * isInputBlocked reports type 1 as blocked while this is false; cinitclone starts it true.
	 */
	public static boolean itemsLocked;
	
	public static boolean tradeLocked;
	
	public static boolean inputLocked;
	
	public static boolean menuLocked;
	
	public static boolean spawnPaused;
	
	public static boolean bossAlive;
	
	public static boolean rankingOpen;	
	
	public static boolean guideShown;
	
	public static boolean tutorialDone;
	
	private int tileSize = ( Display.height / 6  ) ;
	
	/**
	 * Last time the 30-second ping check fired; App.currentTime is divided by 1000 against it, so
	 * both are treated as milliseconds.
	 */
	private long lastPingTime = 0;	
	
	public static byte touchType;		
	//총 에너미개체 수
	public static int enemyCount;	
	/**
	 * spawnParticle stops adding once this holds more than 100 entries.
	 */
	public static ObjectList particles;
	
	static {
        Static.regClass(82);
        // Runs the shared field setup at class load; calling cinitclone again restores the same
        // starting state.
        BattleScreen2.cinitclone();
    }

    /**
     * Recreates every shared list and resets the flags: autoPlay and soundEnabled start on, and
     * itemsLocked, tradeLocked and menuLocked start true, so isInputBlocked lets those layers
     * through. player is replaced by a new LocalPlayer, and any holder of the previous one keeps
     * the old object. cooldownTicks, selected, the joysticks and the drag offsets are left
     * untouched.
     */
    public static void cinitclone() {
        player = new LocalPlayer();
        target = null;
        entityList = new ObjectList();
        pendingEffects = new ObjectList();
        enemies = new ObjectList();
        messages = new ObjectList();
        pickups = new ObjectList();
        spawnQueue = new ObjectList();
        fallbackEffect = new MapObject();
        overlay = new Hud();
        readyCount = 0;
        dragActive = false;
        cameraLocked = false;
        mode = 0;
        lockedTarget = null;
        modeActive = false;
        pendingRestart = false;
        selectedMenu = -1;
        hudOffset = 0;
        popups = new ObjectList();
        damageDigits = new ObjectList();
        autoPlay = true;
        canMove = false;
        soundEnabled = true;
        itemsLocked = true;
        tradeLocked = true;
        inputLocked = false;
        menuLocked = true;
        spawnPaused = false;
        bossAlive = false;
        rankingOpen = false;
        guideShown = false;
        tutorialDone = false;
        touchType = 0;
        shakeX = 0;
        shakeY = 0;
        particles = new ObjectList();
    }
	
	
	/**
	 * Clears the battle screen's soft keys and notice timer, then runs Screen.reset, and only
	 * afterwards reapplies the current mode. Because setMode runs last, the share and back soft
	 * keys it assigns in view mode are the ones that remain.
	 */
	public final void reset() {
		App.battleScreen.leftSoftKey = null;
		App.battleScreen.rightSoftKey = null;
		App.battleScreen.centerSoftKey = null;
		Hud.noticeTimer = 0;
		super.reset();		
		App.nextScreen = null;
		setMode(BattleScreen2.mode);
		particles.clear();
        if(App.world.isLoaded() && LocalPlayer.needsRefresh)
        	LocalPlayer.sendState((byte)7);
        countReady();
        // Cleared first, so it stays false when the early return below fires because there is no
        // guild or no guild war.
        GuildWar.active = false;
        
        if(player.guild == null || App.guildWar == null)
        	return;
                	
            // Stops at the first online member, since one online member is enough to mark the war
            // active.
            for(int i = 0; i < App.guildWar.members.size(); i++)
            {
            	GuildMember member = (GuildMember)App.guildWar.members.get(i);
                if(member.online)
                {
                	GuildWar.active = true;
                	break;
                }
            }
        
	}


	public final void requestExit() {
		App.state = 2;
	}
	
	/**
	 * Recounts from zero on every call; a null party or a null member list leaves readyCount at 0.
	 */
	public static void countReady() {
                readyCount = 0;
                if (App.party != null && App.party.members != null) {
			for(int i = 0; i < App.party.members.size(); i++) {
				PartyMember r = (PartyMember)App.party.members.get(i);
				if(r.ready)
				{
					readyCount++;
				}
			}		
		}		
	}
	/**
	 * The first number after each label is the action code dispatched by handleAction. The
	 * optional second number matches the status values the cases test; for example, guildButton
	 * (2, 0) reaches the confirmation branch of case 2.
	 */
	public BattleScreen2()  {		
		optionsButton = new Button(Text.optionsText, 0, this);
		 exitButton = new Button(Text.exitText, 1, this);
         guildButton = new Button(Text.guildText, 2, 0, this);
     musicButton = new Button(Text.musicText, 3, 1, this);
     // Uses code 27, which opens the map confirmation in handleAction.
     helpButton = new Button(Text.confirmText, 27, 2, this);
     toggleButton = new Button(Text.toggleText, 28, this);
     retreatButton = new Button(Text.retreatText, 6, 0, this);
     itemsButton = new Button(Text.itemsText, 7, 0, this);
     heroButton = new Button(Text.heroText, 8, 0, this);
     targetButton = new Button(Text.targetText, 9, 0, this);
     summonButton = new Button(Text.summonText, 10, 0, this);
     inspectButton = new Button(Text.inspectText, 11, 0, this);
     chatButton = new Button(Text.chatText, 12, 0, this);
     mapButton = new Button(Text.mapText, 13, 0, this);
     mapIconButton = new Button(Text.confirmText, 13, 0, this);
     shopButton = new Button(Text.shopText, 14, 0, this);
     shopMenuButton = new Button(Text.shopText, 15, 0, this);
     craftButton = new Button(Text.craftText, 16, 0, this); 
	 sellButton = new Button(Text.sellText, 17, 0, this);
     buyButton = new Button(Text.buyText, 20, this);
     rankingButton = new Button(Text.rankingText, 21, this);
     inventoryButton = new Button(Text.inventoryText, 22, this);
     tradeButton = new Button(Text.tradeText, 23, this);
     tradeButton.highlighted = true;
     touchModeButton = new Button(Text.touchModeText, 24, this);
     craftMenuButton = new Button(Text.craftMenuText, 26, this);
     shareButton = new Button(Text.craftText, 29, this);
     backButton = new Button(Text.confirmText, 30, this);
     mailButton = new Button(Text.mailText, 33, this);
     inviteButton = new Button(Text.inviteText, 35, this);
	titleButton = new Button((new StringBuffer()).append(Text.titlePrefix).append(" ").append(Text.titleSuffix).toString(), 36, this);
	commandButton = new Button(Text.commandText, 37, this);
	new Button(Text.confirmText, 38, this);
	friendsButton = new Button(Text.friendsText, 39, this);
	skillButton = new Button(Text.skillText, 40, this);
	kickButton = new Button(Text.kickText, 41, this);
	leaveButton = new Button(Text.leaveText, 42, this);   
	soundToggleButton = new Button(Text.soundText, 43, this);
	// Without a touch screen, options go on the right soft key and the retreat menu on the left.
	if(!App.touchScreen)
		{
            rightSoftKey = optionsButton;
            leftSoftKey = retreatButton;
		}
	}

	/**
	 * Switches on the action code. Most cases return after acting, while a case whose precondition
	 * fails breaks out and does nothing more. status carries the button's extra value, such as a
	 * choice index or a setting value that is cast to byte.
	 */
	public final void handleAction(int action, int status)
	{
		BattleScreen2 _this = this;
		switch (action) {
		// Attacks only a live target; a missing or removed target falls through to break.
		case 0: {// '\0'
			if (target != null && !target.isRemoved()) {
				player.attackTarget();
				return;
			}
			break;			
		}
		// Offers two choices that both route to case 2: a fresh exit button with status 1, and the
		// shared guildButton with status 0.
		case 1: {
			// '\001'
	            ObjectList list = new ObjectList();
	        list.add(new Button(Text.exitText, 2, 1, _this));
	            list.add(_this.guildButton);
	        App.showChoice(Text.exitTitle, list, true);
			return;
		}			
		// Status 0 asks for confirmation with a button that carries status 2. Statuses 1 and 2
		// send leave requests with 1 and 0 respectively, and both show the loading screen.
		case 2: {// '\002'
			if(status == 0)
			{
				Button butt = new Button(Text.guildText, 2, 2, _this);
				App.showConfirm(Text.guildTitle, butt, true);
			}else if(status == 1)
			{
				Network.getInstance().sendLeave((byte)1);
				App.showLoading();
			}
			else if(status == 2)
			{
				Network.getInstance().sendLeave((byte)0);
				App.showLoading();
			}
			return;
		}
		case 3:// '\003'
			Network.getInstance().sendOption((byte) status);
			return;
		case 4:// '\004'
			App.menuPopup.show(_this.buildActionMenu(), 2, Text.retreatText);
			return;
		case 5:// '\005'
			Network.getInstance().sendQuickAction((byte) status, (byte) 0);
			App.showLoading();
			return;
		// Sends the retreat request, resets the music, starts the transition from this screen,
		// refreshes player stats and leaves the battle. The indicator is shown again only when
		// selectedMenu is 10, 14, 15 or 16.
		case 6:// '\006'
			Network.getInstance().sendRetreat();
			App.music.play((byte) 0);
			App.transition.start(_this);
			player.updateStats();
			App.leaveBattle();
			if(BattleScreen2.selectedMenu == 10 ||
					BattleScreen2.selectedMenu == 14 ||
					BattleScreen2.selectedMenu == 15 ||
					BattleScreen2.selectedMenu == 16)
				Indicator.setVisible(true);
			return;
		// Builds seven entries. i = -1 gives the all-items entry with status -1, and i = 0 to 5
		// give the item names at indices 3 to 8, each with that index as its status; the loop
		// breaks once i reaches 6.
		case 7:// '\007'
		{
			if(player.hp <= 0)
			{
				App.showAlert(Text.noHpMessage);
				return;
			}
			ObjectList items = new ObjectList();
			int i = -1;
			do {
				if(i >= 6)
					break;
				Button item;
				if(i == -1)
				{
					item = new Button(Text.allItemsText, 5, -1, _this);
				} else
				{
					item = new Button(Text.itemNames[i + 3], 5, i + 3, _this);
					item.setIcon(Resources.iconSheet, 3, (i + 3) * 3, 0);
				}
				items.add(item);
				i++;
			} while(true);
			App.menuPopup.show(items, 2, Text.itemsText);
			return;
		}
		// Toggles resting: restState 0 sends -1, any other value sends 0, and each shows the
		// matching message.
		case 8:// '\b'
			if(player.hp <= 0)
			{
				App.showAlert(Text.noHpMessage);
				return;
			}
			if(player.restState == 0)
			{
				Network.getInstance().sendQuickAction((byte)-1, (byte) 0);
				Hud.showMessage(Text.restOnMessage, Font.large);
			} else
			{
				Network.getInstance().sendQuickAction((byte)0, (byte) 0);
				Hud.showMessage(Text.restOffMessage, Font.large);
			}
			return;
		case 9:// '\t'
			if(target != null)
				target.interact();
			return;
		// Opens the party panel only when partyList is non-empty.
		case 10:// '\n'
			if(LocalPlayer.partyList.size() > 0)
			{
				PartyPanel.getInstance().refresh();
				PartyPanel.getInstance().show(App.battleScreen);
			}
			return;
		case 11:// '\013'
			if(selected != null)
				Network.getInstance().sendInspect((byte) 0, selected.id);
			return;
		// Closes the input first. A non-empty message is sent with the receiver field's text; an
		// empty one clears the chat log instead.
		case 12:// '\f'
			App.chatInput.close();
			if(App.chatInput.messageField.getText().length() > 0)
				App.chatInput.send(false, (byte) 0, App.chatInput.messageField.getText(),
						App.chatInput.receiverField.getText());
			else
				App.chatLog.lines.clear();
			return;
		case 13:// '\r'
			ChatState.selectedIndex = -1;
			App.chatInput.close();
			return;
		case 14:// '\016'
			App.messenger.show(App.battleScreen);
			return;
		case 15:// '\017'
			if(selected != null)
				sendText(selected.name);
			return;
		case 16:// '\020'
			ObjectList craftItems = _this.buildMenu();
			App.menuPopup.show(craftItems, 2, Text.craftText);
			return;		
		// Opens the shop only while this screen is current, no popup menu or dialog is showing and
		// hideSelf is off.
		case 17:// '\021'
			if(App.currentScreen == _this && !App.popupMenu.visible && App.activeDialog == null && !LocalPlayer.hideSelf)
				ShopScreen.getInstance().open();
			return;
		// When auto battle is on, turns it off and refreshes the open popup through showMenu so
		// the toggle's label updates. Otherwise opens the auto-battle settings dialog.
		case 18:// '\022'
			if(LocalPlayer.autoBattleOn)
			{
				LocalPlayer.autoBattleOn = false;
				AutoPlay.stopAutoBattle();
				_this.showMenu();
			} else
			{
				AutoBattleSettings popup = new AutoBattleSettings();
				popup.init();
				App.showDialog(popup);
			}
			return;
		case 19:// '\023'
			OptionsScreen options = new OptionsScreen();
			options.init();
			App.showDialog(options);
			return;
		case 20:// '\024'
			if(selected != null)
				Network.getInstance().sendRequest((byte) 0,
						selected.id);
			return;
		// Uses the cached ranking when RankingScreen.available is set, otherwise requests it from
		// the server with request type 2.
		case 21:// '\025'
			if(RankingScreen.available)
			{
				RankingScreen.getInstance().show(_this);
				return;
			} else
			{
				Network.getInstance().sendRequest((byte)2, 0);
				return;
			}
		case 22:// '\026'
			Network.getInstance().sendRankingRequest((byte) 2, (byte) 2, (byte) 0);
			return;
		case 23:// '\027'
			App.party.show(_this);
			return;
		// Flips touchMode between 0 and 1 and uses the alternate label when it becomes 0. It
		// stores the mode as a single byte under record SUB_TYPETOUCH, then reapplies the mode and
		// lays the HUD buttons out again. A failed save only prints the stack trace; the new mode
		// still applies for this session.
		case 24:// '\030'
			if(
Hud.touchMode == 0)
				Hud.touchMode = 1;
			else
				Hud.touchMode = 0;
			_this.touchModeButton.label = Text.touchModeText;
			if(
Hud.touchMode == 0)
			{
				_this.touchModeButton.label = Text.touchModeAltText;
				Hud.showMessage(Text.touchModeOffMessage, Font.large);
			} else
			{
				Hud.showMessage(Text.touchModeOnMessage, Font.large);
			}
			try {
				Util.saveRecord("SUB_TYPETOUCH", new byte[] {
						Hud.touchMode
                });
			}			
			catch(Exception e) {
				e.printStackTrace();
			}
			Hud.applyTouchMode();
			Hud.layoutButtons();
			return;
		// Same pattern as case 18, for auto skill.
		case 25:// '\031'
			if(LocalPlayer.autoSkillOn)
			{
				LocalPlayer.autoSkillOn = false;
				AutoPlay.stopAutoSkill();
				_this.showMenu();
			} else
			{
				AutoSkillSettings shop = new AutoSkillSettings();
				shop.init();
				App.showDialog(shop);
			}
			return;
		case 26:// '\032'
			if(selected != null)
				Network.getInstance().sendFriendRequest((byte) 0,
						selected.id);
			return;
		
		case 27:// '\033'
			
			App.showConfirm(Text.mapTitle,
					_this.mapButton, true);
			
			return;
		case 28:// '\034'
			if(selected != null)
			{
				String name = selected.name;
				Network.getInstance().sendCommand(name);
			}
			return;
		// Works only in view mode. Lists a free-view entry (action 32) and, for each entity whose
		// teamId is non-zero, a follow entry (action 31) whose status is that entity's id.
		case 29:// '\035'
			if(BattleScreen2.mode != 0)
			{
				ObjectList shareItems = new ObjectList();
				shareItems.add(new Button(Text.freeViewText, 32, _this));
				for(int i = 0; i < BattleScreen2.entityList.size(); i++)
				{
					Entity entity = (Entity)BattleScreen2.entityList.get(i);
					if(entity.teamId == 0)
						continue;
					shareItems.add(new Button((new StringBuffer()).append(Text.followPrefix).append(entity.name).toString(),
							31, entity.id, _this));
				}	
				App.menuPopup.show(shareItems, 2, Text.viewTitle);
				return;
			}
			break;
		case 30:// '\036'
			if(BattleScreen2.mode != 0)
			{
				Network.getInstance().sendViewRequest();
				return;
			}
			break;
		case 31:// '\037'
			// status is the entity id from a case 29 follow entry. If Entity.find returns null,
			// updateFrame falls back to free panning.
			BattleScreen2.lockedTarget = Entity.find(status, (byte) 0);
			return;
		case 32:// ' '
			BattleScreen2.lockedTarget = null;
			return;
		// The first use creates the mail dialog, whose OK button triggers action 34; later uses
		// clear its input and reuse it.
		case 33:// '!'
			
			if(_this.mailDialog == null)
			{
				_this.mailDialog = new Dialog();
				Button okButton = new Button(Text.sellText, 34, _this);
				_this.mailDialog.setup(Text.mailTitle, okButton, false, Text.mailText);
			} else
			{
				_this.mailDialog.input.setText("");
			}
			App.showDialog(_this.mailDialog);
					   
			return;
		case 34:// '"'
			Network.getInstance().sendMail((byte) 0,
					_this.mailDialog.input.getText());
			return;
		case 35:// '#'
			if(selected != null)
			{
				Network.getInstance().sendInvite((byte) 6, selected.id, selected.kind, 0, "");
				return;
			}
			break;
		case 36:// '$'
			_this.dialog = App.createInputDialog(Text.commandTitle, Text.commandText, _this.commandButton);
			App.showDialog(_this.dialog);
			return;
		// Collects every field's text, but only the first two reach sendGuildCommand. Fewer than
		// two fields sends nothing, yet the sent alert is shown in either case.
		case 37:// '%'
			if(_this.dialog.fields != null)
			{
				String args[] = new String[_this.dialog.fields.length];
				for(int i = 0; i < _this.dialog.fields.length; i++)
					args[i] = _this.dialog.fields[i].getText();

				if(args.length >= 2)
					Network.getInstance().sendGuildCommand(args[0], args[1]);
			}
			App.showAlert(Text.commandSentMessage);
			return;
		case 38:// '&'
			App.showConfirm(Text.confirmTitle, _this.mapIconButton, true);
			return;
		case 39:// '\''
		{
			ObjectList llist = new ObjectList();
			llist.add(App.battleScreen.itemsButton);
			llist.add(App.battleScreen.heroButton);                
			App.menuPopup.show(llist, 2, Text.friendsText);
			return;
		}
		// When guildState is not 1, sends guild action 9, shows a notice and resets guildState to
		// 0. Otherwise it opens the guild war view, creating App.guildWar from the player's guild
		// if it does not exist yet.
		case 40:// '('
			if(LocalPlayer.guildState != 1)
			{
				Network.getInstance().sendGuildAction((byte) 9, "", 0, (byte) 0);
				App.showNotice(Text.guildRequestMessage, true);
				LocalPlayer.guildState = 0;
				return;
			}
			if(player.guild != null)
			{
				if(App.guildWar == null)
					App.guildWar = new GuildWar(player.guild);
				App.guildWar.open(_this);
				return;
			}
			break;
		case 41:// ')'
			if(selected != null)
			{
				Network.getInstance().sendGuildAction((byte) 10, "", selected.id, (byte) 0);
				return;
			}
			break;
		case 42:// '*'
			if(selected != null && selected.guild != null)
			{
				Network.getInstance().sendGuildAction((byte) 11, "",
						selected.guild.id, (byte) 0);
				return;
			}
			break;
		// Only flips the flag; the toggle label catches up the next time buildMenu runs.
		case 43:// '+'
			soundEnabled = !soundEnabled;			
			return;
		// Status 0 or 1 comes from the toggles that buildMenu creates.
		case 44:
			Network.getInstance().sendSetting((byte) 0, (byte) status);
			return;
		case 45:
			Network.getInstance().sendSetting((byte) 1, (byte) status);
		}
	}

	/**
	 * Rebuilds the settings popup on every call, in this order: settings, auto battle, auto skill,
	 * sound, an optional speed toggle when speedLevel is at least 0, and the party option last.
	 * The party and speed toggles carry the value to send as their status: partyOption 0 gives an
	 * on-prefixed entry with status 1, and any other value gives an off-prefixed entry with status
	 * 0.
	 */
	private ObjectList buildMenu()
	{
		ObjectList menuItems = new ObjectList();
		
		autoSkillButton  = new Button((new StringBuffer()).append(Text.offPrefix).append(Text.autoSkillText).toString(), 25, this);
		
		if(LocalPlayer.autoSkillOn)
		{
			autoSkillButton.label = (new StringBuffer()).append(Text.onPrefix).append(Text.autoSkillText).toString();
			autoSkillButton.checked = true;
		}
		autoBattleButton = new Button((new StringBuffer()).append(Text.offPrefix).append(Text.autoBattleText).toString(), 18, this);
		if(LocalPlayer.autoBattleOn)
		{
			autoBattleButton.label = (new StringBuffer()).append(Text.onPrefix).append(Text.autoBattleText).toString();
			autoBattleButton.checked = true;
		}
		if(soundEnabled)
			soundToggleButton.label = (new StringBuffer()).append(Text.onPrefix).append(Text.soundText).toString();
		else
			soundToggleButton.label = (new StringBuffer()).append(Text.offPrefix).append(Text.soundText).toString();
		
		menuItems.add(new Button(Text.settingsText, 19, this));
		menuItems.add(autoBattleButton);
		menuItems.add(autoSkillButton);
		menuItems.add(soundToggleButton);
		touchToggleButton = new Button((new StringBuffer()).append(Text.onPrefix).append(Text.partyOptionText).toString(), 44, 1, this);
		if(player.partyOption != 0)
		{
			touchToggleButton = new Button((new StringBuffer()).append(Text.offPrefix).append(Text.partyOptionText).toString(), 44, 0, this);
		}
		if(LocalPlayer.speedLevel >= 0)
		{
			speedToggleButton = new Button((new StringBuffer()).append(Text.onPrefix).append(Text.speedText).toString(), 45, 1, this);
			if(player.speedOption != 0)
			{
				speedToggleButton = new Button((new StringBuffer()).append(Text.offPrefix).append(Text.speedText).toString(), 45, 0, this);
			}
						
				menuItems.add(speedToggleButton);
				
		}
		menuItems.add(touchToggleButton);

		return menuItems;
	}

	/**
	 * Swaps the items of the popup menu already on screen, so toggle labels reflect the new state
	 * without reopening the menu.
	 */
	private void showMenu()
	{
		App.popupMenu.setItems(buildMenu());
	}

	/**
	 * Refreshes player stats first. summonButton appears only when party members exist, and
	 * skillButton only when the player has a guild.
	 */
	public final ObjectList buildActionMenu() {
		player.updateStats();
		ObjectList actions = new ObjectList();
		actions.add(rankingButton);
		actions.add(inventoryButton);
		actions.add(tradeButton);
		actions.add(friendsButton);
		if(LocalPlayer.partyList.size() > 0)
			actions.add(summonButton);
		if(player.guild != null)
			actions.add(skillButton);
		actions.add(shopButton);
            actions.add(craftButton);
		actions.add(mailButton);
		actions.add(mapButton);
		return actions;
	}

	/**
	 * Paint order matters, because each step draws over the previous ones: background, popups in
	 * world space, layers 0 and 1, world, foreground, particles, ground marks, low pickups, layer
	 * 2, low effects, the depth merge, high pickups, drops, effects, messages, layers 4 and 5, and
	 * finally the HUD.
	 */
	public final void render(Graphics g) { 
		 shakeX = 0;
		 shakeY = 0;
		if(Stage.shakeTicks > 0)
        {
			
            // Above 100 ticks the shake is vertical only. At exactly 101 the counter jumps to 0,
            // and the decrement below makes it -1, which ends the shake; at 100 or less both axes
            // shake.
            if(Stage.shakeTicks > 100)
            {
            	shakeY = Util.random(3);
                if(Stage.shakeTicks == 101)
                	Stage.shakeTicks = 0;
            } else
            {
                shakeY = Util.random(3);
                shakeX = Util.randomBetween(0, 2);
            }
            Stage.shakeTicks--;
        }
		// Applies the shake offset before the camera offset.
		g.translate(shakeX, shakeY);
		g.translate(-camera.x, -camera.y);
		
		// Nothing of the world or HUD is drawn until the stage is loaded; stage kind 5 shows the
		// loading view in the meantime.
		if(Stage.loaded)
		{
		if(App.background != null)
			App.background.drawBack(g);
		
        for(int i = 0; i < popups.size(); i++)
        {
            StatusPopup sk = (StatusPopup)popups.get(i);
            sk.drawInWorld(g, camera.x);
        }
        
        drawLayer(g, 0);
        drawLayer(g, 1); 
		App.world.draw(g);
		if(App.background != null)
			App.background.drawFront(g);
		if(rightJoystick != null)
			rightJoystick.drawBase(g);
                
		// Only type-0 particles are drawn. The frame index is variant times 3 plus the current
		// frame (0 to 2, set in updateFrame); for example, variant 1 at frame 2 gives index 5.
		for(int i = 0; i < particles.size(); i++)
		{
			Particle particle = (Particle)particles.get(i);
			if(particle.type == 0)
				Resources.particleSheet.drawFrame((particle.variant * 3) + particle.frame, particle.x, particle.y, particle.colorIndex, 3, g);
		} 
        
        Hud.drawGroundMarks(g );
        
		for(int i = 0; i < pickups.size(); i++)
        {
            Pickup pickup = (Pickup)pickups.get(i);
            if(!pickup.visible || pickup.layer != -1)
            	continue;
            pickup.drawShadow(g);
            pickup.drawBody(g);
            pickup.drawLabel(g);
        }        
		
		drawLayer(g, 2);
		
		for(int i = 0; i < enemies.size(); i++)
        {
            Effect enemy1 = (Effect)enemies.get(i);            
            if(enemy1 != null && enemy1.layer == -1 && !enemy1.removed && !enemy1.finished)
            	enemy1.draw(g);
        }
		
		// Sentinel depth for the merge; it must exceed every real y plus depthOffset so that an
		// exhausted side always loses the comparison.
		int zMax = 10000;
        
        // Entities are re-sorted every frame. The merge below takes layer 3 in its stored list
        // order, so it relies on that list already being ordered by y.
        Util.sortByDepth(entityList);
		
		entityIndex = 0;
		effectIndex = 0;		
		fallbackEntity.y = zMax;
		fallbackEffect.y = zMax;
		// Two-way merge: the layer-3 object is drawn when the current entity's y plus depthOffset
		// is at or beyond the object's y plus Stage.depthBias; otherwise the entity is drawn.
		// Example: entity depth 120, object y 100 and bias 10 give 120 >= 110, so the object is
		// drawn first.
		while(entityIndex < entityList.size() || effectIndex < Stage.layers[3].size()) {			
			try{
				currentEntity = fallbackEntity;
				currentEffect = fallbackEffect;
				if(entityIndex < entityList.size())
					currentEntity = (Entity)entityList.get(entityIndex);
				if(effectIndex < Stage.layers[3].size())
					currentEffect = (MapObject)Stage.layers[3].get(effectIndex);
				if( currentEffect !=  null  && (currentEntity.y + currentEntity.depthOffset) >= (currentEffect.y + Stage.depthBias)) {					
					effectIndex++;
					currentEffect.draw(g);
				}				
				else {
					entityIndex++;
					// A null layer-3 entry is skipped together with the entity, so both cursors
					// still advance.
					if(currentEffect == null)
						effectIndex++;					
					currentEntity.draw(g);
				}
			}
			catch( Exception e) {				 
			}
		}
		
		for(int i = 0; i < pickups.size(); i++)
        {
            Pickup pickup = (Pickup)pickups.get(i);
            if(!pickup.visible || pickup.layer == -1)
            	continue;
            pickup.drawShadow(g);
            pickup.drawBody(g);
            pickup.drawLabel(g);
        }
		
		if(leftJoystick != null)
			leftJoystick.draw(g);
		
		// Each drop is shifted by (frameCount mod 6) times its step, so it creeps up to five steps
		// and then snaps back. With dx 2 the offsets run 0, 2, 4, 6, 8, 10, 0 and so on.
		for(int i = 0; i < Stage.drops.size(); i++)
		{
			Particle particle = (Particle)Stage.drops.get(i);
			g.drawRegion(Resources.dropImage, 0, 0, 12, 16, Stage.dropFrames[particle.colorIndex], particle.x + App.frameCount % 6 * particle.dx, particle.y + App.frameCount % 6 * particle.dy, 3);
			Resources.drawText(g, particle.text, particle.textX + App.frameCount % 6 * particle.dx, particle.textY + App.frameCount % 6 * particle.dy, particle.age);
        }
		
		for(int i = 0; i < enemies.size(); i++)
        {
            Effect enemy = (Effect)enemies.get(i);
            if(enemy == null || enemy.layer < 0 || enemy.removed || enemy.finished)
            	continue;
            enemy.draw(g);
        }
		
		for(int i = 0; i < messages.size(); i++)
        {
            Effect _message = (Effect)messages.get(i);

            if(_message != null && !_message.removed && !_message.finished)
            	_message.draw(g);
        }
		
		drawLayer(g, 4);
		
		drawLayer(g, 5);
		
		// The target marker and info are drawn only in mode 0 and only when layer 1 is not
		// blocked; the info is skipped while the target's state is 4.
		if(!isInputBlocked((byte)1) && target != null && mode == 0)
        {
            if(target.kind == 0 || target.kind == 2)
            	target.drawMarker(g, target.direction, 1);
            if(target.state != 4 && (target.kind == 0 || target.kind == 1))
            	target.drawTargetInfo(g);
        }
		
		// Draws the speech bubble of every entity, except the player's own while hideSelf is set.
		if(!isInputBlocked((byte)2))
		{
			for(int i = 0; i < entityList.size(); i++)
	        {
	            Entity e = (Entity)entityList.get(i);
	            if(e == player && LocalPlayer.hideSelf)
	            	;
	            else if(e.speechBubble != null)
	            	e.speechBubble.draw(g);
	        }

		}
		
		Hud.drawNotices(g, true);
		// The HUD is drawn only while this screen is current.
		if(App.currentScreen == this)
        {
			if(mode == 0)
            {
				if(Stage.kind != 3 && !isInputBlocked((byte)1))
					Hud.drawQuickSlots(g);
				
                App.drawOverlay(g);
				
                // The status HUD also needs stage kind other than 3 and no popup menu, dialog or
                // active popup.
                if(App.currentScreen == App.battleScreen && Stage.kind != 3 && !isInputBlocked((byte)1) && !App.popupMenu.visible && App.activeDialog == null && App.activePopup == null)
                {                    
					Hud.drawStatus(g, 0, 0);
                    overlay.draw(g);
                }
                
                
                // Stage kind 3 shows a progress bar with the event text in place of the minimap
                // and player info.
                if(Stage.kind == 3)
                {
                    Hud.drawProgressBar(g, Stage.progress, Stage.progressMax, Display.centerX - 47, Display.height / 8, 100, 12, 15);
                    Font.regular.drawString(g, LocalPlayer.eventText, Display.centerX, Display.height / 8 - 10, 2);
                } else
                if(!isInputBlocked((byte)1))
                {
                    Hud.drawMiniMap(g);
                    boolean flag = true;
                    if(App.compactHud)
                    	flag = false;
                    
                    Hud.drawPlayerInfo(g, 3 , 3 + hudOffset, flag , Font.medium);
                }
            } 
            else if(App.currentScreen == App.battleScreen && !App.popupMenu.visible && App.activeDialog == null)
            {
                App.drawOverlay(g);
                Hud.drawViewMode(g);
                if(App.touchScreen)
                	superDrawBase(g);
            }
            App.drawOverlay(g);
            if(!isInputBlocked((byte)1))
            	overlay.drawOverlay(g);            
			
            if(App.activeDialog == null && App.activePopup == null && !App.popupMenu.visible)
            {
                if(App.touchScreen)
                	drawTouchButtons(g);
                else
                	drawSoftKeys(g);
            }
            
            Hud.drawAlerts(g);
            Hud.drawMoney(g, Display.centerX - Hud.moneyWidth / 2, 0 + hudOffset, false);
            
            // Each popup gets a 26-pixel-high panel at the right edge, lowered by hudOffset. Its
            // icon cycles through frames 12 to 14 for kind 0 and 15 to 17 otherwise, advancing
            // every 3 frames (frameCount 7 gives 7/3 % 3 = 2, so frame 14). The HP gauge sits 13
            // pixels below the top and the MP gauge 5 pixels lower, both 44 wide and centred.
            if(!isInputBlocked((byte)1))
            {
	            for(int i = 0; i < popups.size(); i++)
	            {
	            	StatusPopup sk = (StatusPopup)popups.get(i);
	                int y = sk.top + hudOffset;
	                int x = Display.width - sk.width - 2;	                
	                int width = Font.regular.stringWidth(sk.title);	                
	                
	                Resources.drawPanel(g, x, y - 1, sk.width, 26);	                
	                
	                if(sk.kind == 0)
	                	Resources.iconSheet.drawFrame(12 + App.frameCount / 3 % 3, (x + sk.width / 2 - width / 2) - 4, y + 6, 0, 3, g);
	                else
	                	Resources.iconSheet.drawFrame(15 + App.frameCount / 3 % 3, (x + sk.width / 2 - width / 2) - 4, y + 6, 0, 3, g);
	                Resources.drawText(g, sk.title, (x + sk.width / 2) + 6, y, 2);
	                y += 13;
	                Hud.drawGauge(g, (byte)1, sk.hp, sk.maxHp, x + (sk.width - 44) / 2, y, 10, 4, 44, -1, false, 0, false);
	                y += 5;	                
	                Hud.drawGauge(g, (byte)2, sk.mp, sk.maxMp, x + (sk.width - 44) / 2, y, 10, 4, 44, -1, false, 0, false);	                
	            }
            }
		}
		}
		else
		{
			if(Stage.kind == 5)
				Loading.draw(g);
		}
		
		
	}
	
	/**
	 * Draws one Stage layer in list order, skipping objects that report themselves invisible. It
	 * uses the shared currentEffect as its cursor, so that field is left pointing at the layer's
	 * last entry.
	 */
	private static void drawLayer(Graphics g, int layerIndex)
	{
		for(int i = 0; i < Stage.layers[layerIndex].size(); i++)
		{
			currentEffect = (MapObject)Stage.layers[layerIndex].get(i);  
			if(currentEffect.isVisible())
				currentEffect.draw(g);
		}
	}

	public final void updateFrame() {
		
		// Every 30 seconds, sends a ping unless pingSent is still set. lastPingTime advances even
		// when no ping goes out.
		if(( App.currentTime - lastPingTime) / 1000 >= 30) {
			lastPingTime = App.currentTime;
			if(!LocalPlayer.pingSent)
			{
			Network.getInstance().sendPing();
			LocalPlayer.pingSent = true;
			}
		}
		// Until the stage is loaded, only the loading view is updated (for stage kind 5).
		if(!Stage.loaded)
		{
			if(Stage.kind == 5)
				Loading.update();
			return;
		}
		for(int i = 0; i < popups.size(); i++) {
			StatusPopup sk = (StatusPopup)popups.get(i);
			sk.update();
		}
		
		if(Hud.noticeTimer > -5)
			Hud.tickNotice();
		
		if(App.background != null)
		{
			App.background.update();
			App.background.animate();
		}
        
        // Only layer-3 objects in state 1 are updated.
        for(int i = 0; i < Stage.layers[3].size(); i++)
        {
                MapObject e = (MapObject)Stage.layers[3].get(i);  
                
                if(e.state == 1)
                	e.update();
        } 
        // Null entries are dropped at once. An entity flagged removing counts removeDelay down by
        // one per frame and keeps updating until the delay is 0 or less, then it is dropped; i is
        // stepped back so the next entry is not skipped. Example: removeDelay 2 is updated at 1
        // and then at 0, and removed on the third frame.
        for(int i = 0; i < entityList.size(); i++)
        {
        	Entity e = (Entity)entityList.get(i);  
        	if( e  == null || e.removing ) {
        		if(e == null || e.removeDelay <= 0)
	        	{
                    entityList.remove(i);
                    i--;
                    continue;
	        	}
        		e.removeDelay--;
        	}
        	
        	e.update();
        	// Depth is refreshed after the update, so the sort in render sees this frame's
        	// position.
        	e.depth = e.y + e.depthOffset;           	
        }
        // Drains the whole queue every frame. Unknown ids create a Monster (kind 1) or an
        // OtherPlayer (kinds 0 and 2) at the given spot and request their details from the server;
        // other kinds are discarded.
        while(0 < spawnQueue.size())
        {
            SpawnInfo sp = (SpawnInfo)spawnQueue.get(0);
	            
	            Entity e = Entity.find((int)sp.id, sp.kind);
	            
	            if(e == null)	            
	            {
		            if(sp.kind == 1)
		            {
		            	Monster mon = new Monster(sp.id, sp.x, sp.y);
		            	entityList.add(mon);
		            	Network.getInstance().requestMonsterInfo(sp.id);
		            	mon.spawnTime = App.currentTime;
		            } 
		            else if(sp.kind == 0 || sp.kind == 2) 
		            {
		            	// This local shadows the static player only inside this block; the e ==
		            	// player test below still sees the static field.
		            	OtherPlayer player = new OtherPlayer(sp.id, sp.kind, "", sp.x, sp.y);
		            	// Random facing, either 2 or 0.
		            	player.facing = Util.nextInt(2) != 0 ? 2 : 0;
		            	entityList.add(player);
		            	Network.getInstance().requestPlayerInfo(sp.id);
		            	player.spawnTime = App.currentTime;
		            }	            	
	            }
	            else if(e == player)
	            {
	            	// For the local player only the server position is stored, and positionChanged
	            	// tells it to reconcile.
	            	e.serverX = sp.x;
	            	e.serverY = sp.y;
	            	LocalPlayer.positionChanged = true;
	            }
	            else if(e.state != 2 && e.state != 4 && e.actionTarget == null)
	            {
	            	// A negative moveDelay becomes 1 to 10 taken from the frame count, so entities
	            	// queued together start moving at staggered times; frameCount 37 gives 8.
	            	if(e.moveDelay < 0)
	            		e.moveDelay = (App.frameCount % 10) + 1;
	            	e.moveX = sp.x;
	            	e.moveY = sp.y;
	            }
            spawnQueue.remove(0);
            
        } 
        
        
        // Recounted every frame from the unfinished effects; hasRoomForEnemy reads this value.
        enemyCount = 0;
        for(int i = 0; i < enemies.size(); i++)
        {
            Effect _enemy = (Effect)enemies.get(i);
            if(_enemy == null || _enemy.removed)
            {
                enemies.remove(i);
                i--;
                continue;
            }
            if(_enemy.finished)
            	continue;
            enemyCount++;
            _enemy.update();
        }
		
        for(int i = 0; i < messages.size(); i++)
        {
            Effect _message = (Effect)messages.get(i);
            if(_message == null || _message.removed)
            {
                messages.remove(i);
                i--;
                continue;
            }
            if(!_message.finished)
            	_message.update();
        }
		
		
        if(cooldownTicks > 0) {
                cooldownTicks--;
        }
		// Camera priority: an active pan comes first, then following in mode 0 unless cameraLocked
		// is set, then view mode, which follows the lock-on target or else free panning.
		if( dragActive) {
            camera.scrollTo(dragStartX - dragOffsetX, dragStartY - dragOffsetY, isAutoRunning());
		} else if(mode == 0)
		{
			if(!cameraLocked)
			{
				// While cooldownTicks runs and another entity exists, the camera follows the first
				// non-player entity in list order instead of the player.
				if(cooldownTicks > 0 && entityList.size() > 1)
				{
					boolean stat = false;
					for(int j = 0; j < entityList.size(); j++)
					{
						Entity e = (Entity)entityList.get(j);
						if(e != player)
						{
                            // Places the followed entity two thirds of the way down the screen:
                            // with a height of 320, the y target is e.y - 106*2 = e.y - 212. Stage
                            // kind 7 uses four fifths instead.
                            camera.focusOn(e.x - Display.width / 2, e.y - ( ( Display.height / 3 ) << 1));
                            stat = true;
                            break;
                        }
					}
					
					if(!stat)
						if(Stage.kind == 7)
							camera.focusOn(player.x - Display.width / 2, player.y - ( ( Display.height / 5 ) << 2));
						else
							camera.focusOn(player.x - Display.width / 2, player.y - ( ( Display.height / 3 ) << 1));
				} else
					if(Stage.kind == 7)
						camera.focusOn(player.x - Display.width / 2, player.y - ( ( Display.height / 5 ) << 2));
					else
						camera.focusOn(player.x - Display.width / 2, player.y - ( ( Display.height / 3 ) << 1));
			}
		} else
		if(BattleScreen2.lockedTarget == null)
            camera.scrollTo(dragStartX - dragOffsetX, dragStartY - dragOffsetY, isAutoRunning());
		else
                camera.focusOn(lockedTarget.x - Display.width / 2, lockedTarget.y - ( ( Display.height / 3 ) << 1) );
		camera.update();
		// A removed target is dropped, and the centre soft key with it.
		if(target != null && target.isRemoved())
		{
			target = null;
			centerSoftKey = null;
		}
		// Handles exactly the entries present when the loop starts, always from the head. Ready
		// effects go into enemies at the first finished-but-not-removed slot, or at the end;
		// effects that are not ready are discarded, not retried.
		for(int l = pendingEffects.size(); l > 0; l--)
        {
            Effect e = (Effect)pendingEffects.get(0);
            if(e.isReady())
            {
                int slot = findFreeSlot(enemies);
                if(slot == enemies.size())
                	enemies.add(e);
                else
                	enemies.insert(e, slot);
            }
            pendingEffects.remove(0);
        }

        Hud.updateQuickSlots();
        Hud.updateAlerts();
        Hud.updateNotices();
        
        if(leftJoystick != null)
        	leftJoystick.update();
        if(rightJoystick != null)
        	rightJoystick.updateBase();
        
        // Frame switches to 1 at 4/6 of life and to 2 at 5/6; life 18 gives frame 1 at age 12 and
        // frame 2 at age 15. A particle is removed at its life when more than 20 exist, otherwise
        // past one and a half lives (age 28 for life 18), and in any case from age 100.
        for(int i = 0; i < particles.size(); i++)
        {
        	Particle p  = (Particle)particles.get(i);
        	p.age++;        	
        	if(p.type == 0) {
        		
        		if(p.age == ((p.life / 6) << 2))
        			p.frame = 1;
			        	if(p.age == (p.life / 6) * 5)
        			p.frame = 2;

        		if((p.age >= p.life && particles.size() > 20) || p.age > p.life + (p.life / 2) || p.age >= 100) {
        			particles.removeElement(p);
        			i--;		        		
        		}
        	}
        }
        
        for(int i = 0; i < pickups.size(); i++)   {      
            Pickup p = (Pickup)pickups.get(i);
            p.update();
            p.animate();
        } 
        
        // Over each 2000-frame cycle, regions 1, 2, 3 and 4 are trimmed at frames 0, 500, 1500 and
        // 1999.
        int freq = App.frameCount % 2000;
        
        if(freq == 0)
        	trimCaches(1);
        if(freq == 500)
        	trimCaches(2);
        if(freq == 1500)
        	trimCaches(3);
        if(freq == 1999)
        	trimCaches(4);
        
        
	}	
	/**
	 * Caps effects at 20 in low-memory mode and at 100 otherwise, using the count from the last
	 * updateFrame.
	 */
	private static boolean hasRoomForEnemy()
    {
        if(App.lowMemory && enemyCount > 20 || enemyCount > 100)
        	return false;
        return true;
    }
	/**
	 * The branches are chained with else, so region 0 runs only the first group, and regions 1 to
	 * 4 each run one group. Marking finished effects and messages as removed lets the next
	 * updateFrame drop them. Every call ends with System.gc().
	 */
	public static void trimCaches(int region)
    {
        if(region == 0 || region == 1)
        {
        	 ImageCache.trim(ImageCache.monsterSprites, 60, false);
        	 ImageCache.trim(ImageCache.monsterEffects, 60, false);  
        	 ImageCache.trim(ImageCache.skillEffects, 60, false); 
        	for(int i = 0; i < enemies.size(); i++)
            {
                Effect _enemy  = ((Effect)enemies.get(i));
                if(_enemy.finished)
                	_enemy.removed = true;
            }
        } else
        if(region == 0 || region == 2)
        {
        	ImageCache.trim(ImageCache.npcSprites, 60, false);
        	ImageCache.trim(ImageCache.playerSprites, 60, false);
        	AnimationCache.trim(AnimationCache.animations, 120);
        	ImageCache.trim(ImageCache.itemIcons, 60, false);
        } else
        if(region == 0 || region == 3)
        {
        	ImageCache.trim(ImageCache.textImages, 60, false);
        	ImageCache.trim(ImageCache.uiImages, 60, false);
        	ImageCache.trim(ImageCache.mapTiles, 60, false);
        	ImageCache.trim(ImageCache.objectSprites, 60, false);
        	for(int i = 0; i < messages.size(); i++)
            {
                Effect _message = (Effect)messages.get(i);
                if(_message.finished)
                	_message.removed = true;
            }
        } else
        if(region == 0 || region == 4)
        {
        	ImageCache.trim(ImageCache.petSprites, 60, false);
        	ImageCache.trim(ImageCache.mountSprites, 60, false);
        	ImageCache.trim(ImageCache.weaponSprites, 60, false);
        	ImageCache.trim(ImageCache.armorSprites, 60, false);
        }        
       	System.gc();       	
    }
	/**
	 * Mode 0 passes input to the player. Otherwise one direction key per frame, checked in the
	 * order 0, 2, 1, 3, pans by 10 pixels; key 0 raises dragOffsetX, which moves the target left,
	 * because the target is start minus offset.
	 */
	public final void updateInput() {
		if(mode == 0)
        {
            if(player != null)
            	player.handleInput();

        } else
        {
            boolean dragged = false;
            
            if(App.isKeyDown(0))
            {
	            dragOffsetX += 10;
                dragged = true;
                
            } else
            if(App.isKeyDown(2))
            {
	            dragOffsetX -= 10;
                dragged = true;
                
            } else
            if(App.isKeyDown(1))
            {
	            dragOffsetY += 10;
                dragged = true;
                
            } else
            if(App.isKeyDown(3))
            {
	            dragOffsetY -= 10;
                dragged = true;
                
            }
            if(dragged)
            {
	            dragTimer = 40;
                // The first pan frame records the start point and zeroes the offsets, so that
                // frame's 10-pixel step is discarded.
                if(!dragActive)
                {
	                dragStartX = camera.x;
	                dragStartY = camera.y;
	                dragOffsetX = 0;
	                dragOffsetY = 0;
                    dragActive = true;
                }else
                {
                	// Clamps the target to the range 0 to maxX and 0 to maxY. Example: start 50
                	// with offset 60 gives a target of -10, so the offset becomes 50 and the
                	// target 0.
                	if(dragStartX - dragOffsetX <= 0)
                		dragOffsetX = dragStartX;
                	if(dragStartX - dragOffsetX >= camera.maxX)
                		dragOffsetX = dragStartX - camera.maxX;
                	if(dragStartY - dragOffsetY <= 0)
                		dragOffsetY = dragStartY;
                	if(dragStartY - dragOffsetY >= camera.maxY)
                		dragOffsetY = dragStartY - camera.maxY;
                }
            }
        }
        // Runs after the pan handling, so Screen's own input processing sees the updated offsets.
        super.updateInput();
	}
  

    public final void postUpdate()
    {
        super.postUpdate();
        if(!Stage.loaded)
        {
        	if(Stage.kind == 5)
        		Loading.handleInput();
    		return;
        }
        // HUD input is routed only while this is the current screen, using normal handling in mode
        // 0 and view handling otherwise.
        if(App.currentScreen == App.battleScreen)
        {
        	if(mode == 0)
        	{
                overlay.handleInput();
        	}
            else
            	overlay.handleViewInput();
        }
    }  
 
    /**
     * Appended unsorted; render re-sorts entityList by depth every frame.
     */
    public static void addEntity(Entity e)
    {
        entityList.add(e);
    }

    public static MapObject createEffect(String filename, String frames)
    {
        return new AnimatedObject(frames);
    }
 
   
    
    /**
     * Marks every entity as removing, except the player and kind-10 entities owned by the player;
     * updateFrame drops them once their removeDelay runs out. Pickups are cleared immediately.
     */
    public static void killAllExceptPlayer()
    {
        for(int i = 0; i < entityList.size(); i++)
        {
            Entity entity = (Entity)entityList.get(i);
            if(entity != player && (entity.kind != 10 || entity.ownerId != player.id))
            	entity.removing = true;
        }
        pickups.clear();
    }
    
    
    /**
     * Returns the index of the first effect that is finished but not yet removed, or the list size
     * when there is none. Callers append in that case and otherwise insert at that index.
     */
    public static int findFreeSlot(ObjectList list)
    {
        int matchIdx = list.size();
        for(int i = 0; i < list.size(); i++)
        {
            Effect _msg = (Effect)list.get(i);
            if(_msg.finished && !_msg.removed)
            {
            	matchIdx = i;
                break;
            }
        }
        return matchIdx;
    }
 
    /**
     * Effects aimed at the local player bypass the cap, and the others are dropped when
     * hasRoomForEnemy says no. sx is narrowed to byte, so only its low 8 bits reach Projectile,
     * and the new projectile waits in pendingEffects until updateFrame promotes it.
     */
    public static void spawnEffect(short id, int sx, int sy, int z, int frameCount, byte subIdx, Entity targetEntity)
    {
        if(targetEntity != player && !hasRoomForEnemy())
        	return;
        
        Projectile e = new Projectile(id, (byte)sx, sy, z, frameCount, subIdx, targetEntity);
        pendingEffects.add(e);
    }
    
    
    public static void spawnEffect(short id, int x, int y, int z, byte path, Entity target) {
          
        if(target != player && !hasRoomForEnemy())
        	return;
        
        pendingEffects.add(new Projectile(id, (byte)x, y, z, path, target));
    }
 
    public static void spawnEffect(short id, int x, int y, int z, int wObj, int hObj, byte path, Entity target)  {
                if(target != player && !hasRoomForEnemy())
        	return;
        
        pendingEffects.add(new Projectile(id, (byte)0, y, z, wObj, hObj , path, target));
    } 


	public static void spawnEffect(short id, int x, int y, int z, short frameCount, byte subIdx, byte path,
		Entity target) {
                if(target != player && !hasRoomForEnemy())
        	return;
        
        pendingEffects.add(new Projectile(id, (byte)x, y, z, frameCount, subIdx, path, target, 0));
	}
        
         /**
          * Same cap as the other overloads, but passes type through where the overload above
          * passes 0.
          */
         public static void spawnEffect(short id, int x, int y, int z, short frameCount, byte subIdx, byte path,
		Entity target, int type) {
                if(target != player && !hasRoomForEnemy())
                	return;
               pendingEffects.add(new Projectile(id, (byte)0, y, z, frameCount, subIdx, path, target, type));
	}


    /**
     * Hit effects bypass the cap and are queued in pendingEffects like projectiles.
     */
    public static void spawnHit(HitInfo r, Entity p, ObjectList defenders)
    {
        HitEffect h = new HitEffect(r.skillId, 0, p, defenders);
        pendingEffects.add(h);
    }
 
    public static void spawnHit(HitInfo r, Entity p)
    {
        HitEffect h = new HitEffect(r, p, r.damage, r.hitType, r.critical);
        pendingEffects.add(h);
    }

    /**
     * Each addMessage overload reuses the first finished slot in messages, or appends when there
     * is none.
     */
    public static void addMessage(String msg, int frameCount, int colorId, byte type)
    {
        TextEffect line = new TextEffect(msg, frameCount, colorId, type);
        int slot = findFreeSlot(messages);
        if(slot == messages.size())
        	messages.add(line);
        else
        	messages.insert(line, slot);
    }
    
    
    public static void addMessage(String msg, int frameCount, int colorId, byte type, TextStyle layout, int styleId)
    {
        TextEffect line = new TextEffect(msg, frameCount, colorId, type, layout, styleId);
        
        int slot = findFreeSlot(messages);
        if(slot == messages.size())
        	messages.add(line);
        else
        	messages.insert(line, slot);
    }
 

    public static void addMessage(int frameCount, int colorId, int styleId, byte type)
    {
        TextEffect line = new TextEffect(frameCount, colorId, styleId, type);
       
        int slot = findFreeSlot(messages);
        if(slot == messages.size())
        	messages.add(line);
        else   
        	messages.insert(line, slot);
    }   
    
    
    /**
     * Returns a projectile without queueing it; the caller decides which list it goes into.
     */
    public static Effect createProjectile(short id, int x, int y, int z, byte path, Entity target)
    {
        Projectile e = new Projectile(id, (byte)0, y, z, path, null);
        return e;
    }
 
    public static Effect createProjectile(short id, int x, int y, int z, int hmax, int hstep)
    {
        Projectile e = new Projectile(id, (byte)0, y, z, hmax, hstep, (byte)0, null);
        return e;
    }


	/**
	 * Any mode change stops panning and zeroes the offsets. A non-zero mode clears the lock-on,
	 * sets the share and back soft keys, and seeds dragStart with the camera destination centred
	 * on the player, so panning starts from there.
	 */
	public final void setMode(byte m) {	
		BattleScreen2.mode = m;
		dragActive = false;
		dragOffsetX = 0;
		dragOffsetY = 0;
		if (BattleScreen2.mode != 0) {
			modeActive = true;
			lockedTarget = null;
			centerSoftKey = null;
			leftSoftKey = shareButton;
			rightSoftKey = backButton;
			camera.focusOn(player.x - Display.width / 2, player.y - ( ( Display.height / 3 ) << 1));
			dragStartX = camera.destX;
			dragStartY = camera.destY;            	
		}
	}   


	public static void setCameraLocked(boolean b) {	
		cameraLocked = b;	
	}  

	
	/**
	 * Skipped in low-memory mode or above 100 particles, and the position jitters by
	 * Util.random(2). Life comes from randomRange(15, 25) below 50 particles and from
	 * randomRange(8, 15) otherwise, so crowded bursts expire sooner. dx is stored as colorIndex,
	 * and color only picks the variant through color % 2.
	 */
	public static void spawnParticle(byte particleType, int x, int y, int dx, byte color ) {	
		if(App.lowMemory || particles.size() > 100) 
			return;
		
		Particle e = new Particle(x + Util.random(2) , y + Util.random(2));
		e.type = 0 ;
                e.variant = color % 2 ;
                if(particles.size() < 50)
			e.life = Util.randomRange(15,25);
		else e.life = Util.randomRange(8,15);
		e.colorIndex = dx;
		particles.add(e);	
	}


	public static void showDamageNumber(int x, int z) {
		Indicator controller = new Indicator(x, z);
		damageDigits.add(controller);		
	}


	public static void sendCommand(String command) {		
		Network.getInstance().sendCommand(command);		
	}


	/**
	 * Posts the text to the messenger, records it in the party log, then opens the messenger over
	 * the battle screen.
	 */
	public static void sendText(String message) {		
		App.messenger.post(message, "", "", (byte)0, true);
                PartyMember.addLog(-1, (byte) 2, message, "", 0);
		App.messenger.show(App.battleScreen);		
	}


    /**
     * inputLocked blocks every type. Otherwise types 0, 1 and 2 are blocked when menuLocked,
     * itemsLocked and tradeLocked are false respectively, and any other type is never blocked.
     * With the cinitclone defaults nothing is blocked.
     */
    public static boolean isInputBlocked(byte type)
    {
        if(inputLocked)
        	return true;
        if(type == 0 && !menuLocked)
        	return true;
        if(type == 1 && !itemsLocked)
        	return true;
        return type == 2 && !tradeLocked;
    }

	

	/**
	 * True for world scroll modes 100 and 101; the result is passed to camera.scrollTo while
	 * panning.
	 */
	private static boolean isAutoRunning() {		
		if(App.world.scrollMode == 100 || App.world.scrollMode == 101)
			return true;
		return false;
	}

	/**
	 * Lets render call Screen's touch-button drawing in view mode.
	 */
	private void superDrawBase(Graphics g)
	{
		super.drawTouchButtons(g);
	}
}
