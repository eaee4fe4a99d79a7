/*
 * Runs the in-map game screen. The class keeps the map's actors, effects, projectiles, traps and
 * particles in public static EntityLists, advances them each frame in update, draws them back to
 * front in paint, and turns button presses into server requests through commandAction. Work from
 * elsewhere enters through queues. spawnQueue holds position reports that update turns into new
 * actors or movement goals. pendingActions holds scenes that join effects only after their prepare
 * call succeeds. The camera follows the player, a chosen actor or a key-driven drag position,
 * depending on viewMode, freeCamera and cameraLocked, and cinitclone resets the shared state.
 */
package game;

import game.com.silvershield.onepiece.EntityList;
import game.com.silvershield.onepiece.GraphicsContext;
import game.com.silvershield.onepiece.ScreenSize;
import game.com.silvershield.onepiece.TextFont;

public final class World
        extends Screen2
{
    /**
     * The local player's Actor. clearEntities never marks it removed, and it is the one caster the
     * addSkillEffect overloads let past canAddEffect.
     */
    public static Player player;

    /**
     * Current target. update clears it, together with the center soft key, once isDead reports
     * true. paint highlights it only in view mode 0.
     */
    public static Actor target;

    /**
     * Actor that the invite, private chat, friend, trade, query, report and guild commands act on.
     * Each of those cases does nothing while it is null.
     */
    public static Actor selected;

    /**
     * Every Actor on the map, the player included. paint sorts it by depth, and update drops an
     * entry once its removed flag is set and its removeDelay has run out.
     */
    public static EntityList entities;

    /**
     * Scenes waiting to start. update drains it once per frame, moving each scene whose prepare
     * returns true into effects and discarding the rest.
     */
    public static EntityList pendingActions;

    /**
     * Running scenes. Entries with layer -1 are drawn before the actors and those with layer 0 or
     * more after them. update removes null and finished entries and keeps idle ones as reusable
     * slots.
     */
    public static EntityList effects;

    /**
     * Scene objects filled by addShot directly, without going through pendingActions or the effect
     * cap.
     */
    public static EntityList projectiles;

    /**
     * Fighter objects that are updated and animated every frame. Those with layer -1 are drawn
     * below the actors and all others above them.
     */
    public static EntityList traps;

    /**
     * SpawnRequest records, read from the front and emptied completely on each update.
     */
    public static EntityList spawnQueue;

    /**
     * Cursor into entities during the depth merge in paint.
     */
    private int entityIndex;

    /**
     * Cursor into Config.layers[3] during the same merge.
     */
    private int groundIndex;

    /**
     * Actor compared in the depth merge. It falls back to sentinelActor once entities is used up.
     */
    private Actor currentActor;

    /**
     * Placeholder whose y is set to 10000 before each merge. Once entities is used up, the
     * remaining ground units win every comparison while their depth stays below that value.
     */
    private Actor sentinelActor = new Actor();

    /**
     * Unit compared in the depth merge. paintLayer writes the same field, so after a paint it
     * holds the last unit visited.
     */
    public static Unit currentUnit;

    /**
     * Ground-unit counterpart of sentinelActor, with y also set to 10000 so that the remaining
     * actors are drawn once layers[3] is used up.
     */
    public static Unit sentinelUnit;

    /**
     * Instance drawn for the HUD buttons and controls. It takes pointer input through
     * handlePointer in view mode 0 and through handleViewPointer otherwise.
     */
    public static Hud hud;

    /**
     * Command buttons built in the constructor. The numbers passed with each one match the action
     * and param values that commandAction switches on.
     */
    public Button targetCommand;
    public Button leaveCommand;
    public Button modeCommand;
    public Button logoutDialogCommand;
    public Button exitMapCommand;
    public Button poseMenuCommand;
    public Button restCommand;
    public Button teamCommand;
    public Button inviteCommand;
    public Button logoutCommand;
    public Button loginCommand;
    public Button chatCommand;
    public Button privateChatCommand;
    public Button settingsCommand;
    public Button gameMenuCommand;
    public Button friendRequestCommand;
    public Button friendsCommand;
    public Button rankingCommand;
    public Button mailCommand;
    public Button touchModeCommand;
    public Button tradeCommand;
    public Button leaveConfirmCommand;
    public Button playerQueryCommand;
    public Button cameraTargetCommand;
    public Button cameraExitCommand;
    public Button cancelCommand;
    public Button searchCommand;
    public Button reportCommand;
    public Button passwordCommand;
    private Button passwordSubmitCommand;
    private Button extraMenuCommand;
    public Button guildCommand;
    public Button guildKickCommand;
    public Button guildInviteCommand;
    private Button optionCommand;
    private Button noticeCommand;
    private Button eventCommand;
    private Button friendOptionCommand;
    private Button partyOptionCommand;
    /**
     * Static although it is assigned in the constructor, so building another World replaces it for
     * every reader.
     */
    public static Button targetDetailCommand;

    /**
     * Number of Mail entries in Game.mailBox whose unread flag is set. countUnreadMail recounts it
     * from scratch.
     */
    public static int unreadMailCount;

    /**
     * When true, update aims the camera at dragStart minus dragOffset instead of at an actor.
     * handleKeys sets it on the first scroll key in a non-zero view mode, and setViewMode clears
     * it.
     */
    public static boolean freeCamera;

    /**
     * When true in view mode 0 without freeCamera, update stops steering the camera toward the
     * player, though camera.update still runs.
     */
    public static boolean cameraLocked;

    /**
     * Scroll offsets, changed by 10 per key press and subtracted from dragStartX and dragStartY to
     * give the free camera position.
     */
    public static int dragOffsetX;

    public static int dragOffsetY;

    /**
     * Camera position captured when free movement starts. It is the origin that dragOffset is
     * measured from.
     */
    public static int dragStartX;

    public static int dragStartY;

    /**
     * Reset to 40 on every scroll key press in handleKeys.
     */
    public static int dragTimer;

    /**
     * Optional layer drawn above the actors by paintTop and updated by updateTop when present.
     */
    public static Layer topLayer;

    /**
     * Optional layer drawn below the actors by paintBottom and updated by updateBottom when
     * present.
     */
    public static Layer bottomLayer;

    /**
     * In mode 0, keys go to the player. Any other value makes the arrow keys scroll the camera,
     * puts the camera commands on the soft keys, and enables commands 29 and 30.
     */
    public static byte viewMode;

    /**
     * Actor the camera follows in a non-zero view mode. null means the drag-controlled position is
     * used instead.
     */
    public static Actor viewTarget;

    /**
     * Set by setViewMode when a non-zero mode is entered. In this class only cinitclone clears it.
     */
    public static boolean viewModeEntered;

    public static boolean viewModeLeft;

    /**
     * Prompt last shown by commands 33 or 36. Commands 34 and 37 read their input back from it.
     */
    private Prompt prompt;

    /**
     * Search prompt built on the first use of command 33 and then reused with its input cleared.
     */
    private Prompt searchPrompt;

    /**
     * Marker objects added through addMarker.
     */
    public static EntityList markers;

    /**
     * Current map id, -1 after a reset. Command 6 re-enables Marker when the player leaves map 10,
     * 14, 15 or 16.
     */
    public static int mapId;

    /**
     * Frames during which the camera follows the first non-player actor instead of the player.
     * update decrements it before checking it, so a value of 30 gives 29 frames of following.
     */
    public static int cooldown;

    /**
     * Vertical shift added to HUD items such as the clock, the player info and the bubble panels.
     */
    public static int hudOffsetY;

    /**
     * ActionType entries updated each frame. Each is drawn twice: once through its own paint
     * before the map layers, and once as a HUD panel with hp and mp bars.
     */
    public static EntityList bubbles;

    public static boolean autoOption;

    public static boolean manualOption;

    /**
     * Flipped by command 43. buildSettingsMenu picks the on or off label of optionCommand from it.
     */
    public static boolean optionEnabled;

    /**
     * Read by isHidden: showBase answers object 0, showHud object 1 and showNameTags object 2, and
     * hideAll hides all three.
     */
    public static boolean showHud;

    public static boolean showNameTags;

    public static boolean hideAll;

    public static boolean showBase;

    public static boolean holdOption;

    public static boolean lockOption;

    public static boolean waitOption;

    public static boolean muteOption;

    public static boolean freezeOption;

    public static byte sceneState;

    /**
     * Shake offsets chosen on each paint from Config.shakeTimer and applied before the camera
     * translation.
     */
    public static int shakeX;

    public static int shakeY;

    private EntityList overlayList = new EntityList();

    private int rowHeight = ScreenSize.height / 6;

    /**
     * Game.currentTime at the last ping check. Differences from it are compared in whole seconds.
     */
    private long lastPingTime = 0L;

    /**
     * Number of non-idle effects counted in the last update. canAddEffect reads it, so the cap
     * lags the real count by up to one frame.
     */
    public static int activeEffectCount;

    /**
     * Particle entries. addParticle caps them at 100, and update ages them and removes expired
     * ones.
     */
    public static EntityList particles;

    /**
     * Registers the class with Static and then builds the initial shared state through cinitclone.
     */
    static
    {
        Static.regClass(82);
        cinitclone();
    }

    /**
     * Replaces every list, the player, hud and sentinelUnit with fresh objects, dropping whatever
     * the old lists held, and returns the flags to their defaults. It leaves selected, the drag
     * and cooldown counters, topLayer, bottomLayer, currentUnit, targetDetailCommand and
     * activeEffectCount as they were.
     */
    public static void cinitclone()
    {
        player = new Player();
        target = null;
        entities = new EntityList();
        pendingActions = new EntityList();
        effects = new EntityList();
        projectiles = new EntityList();
        traps = new EntityList();
        spawnQueue = new EntityList();
        sentinelUnit = new Unit();
        hud = new Hud();
        unreadMailCount = 0;
        freeCamera = false;
        cameraLocked = false;
        viewMode = 0;
        viewTarget = null;
        viewModeEntered = false;
        viewModeLeft = false;
        mapId = -1;
        hudOffsetY = 0;
        bubbles = new EntityList();
        markers = new EntityList();
        autoOption = true;
        manualOption = false;
        optionEnabled = true;
        showHud = true;
        showNameTags = true;
        hideAll = false;
        showBase = true;
        holdOption = false;
        lockOption = false;
        waitOption = false;
        muteOption = false;
        freezeOption = false;
        sceneState = 0;
        shakeX = 0;
        shakeY = 0;
        particles = new EntityList();
    }

    /**
     * Prepares the screen each time it is shown. It clears the three soft keys, reapplies the
     * stored view mode, empties particles, may show the tutorial, recounts unread mail, and
     * refreshes the guild unread flag.
     */
    public final void onShow()
    {
        Game.world.rightCommand = null;
        Game.world.leftCommand = null;
        Game.world.centerCommand = null;

        Hud.messageTimer = 0;
        super.onShow();
        Game.previousScreen = null;

        // Reapplying the current mode drops any free-camera drag. For a non-zero mode it also puts
        // back the camera soft keys that were cleared above.
        setViewMode(viewMode);
        particles.clear();

        // The tutorial call runs only when the map reports ready and Player.tutorialPending is
        // set.
        if (Game.map.isReady() && Player.tutorialPending) {
            Player.showTutorial((byte)7);
        }
        countUnreadMail();

        // The flag is cleared first and set by the first unread guild message found. The return
        // then leaves onShow, so any code added after this loop would be skipped whenever an
        // unread message exists.
        GuildScreen.hasUnread = false;
        if ((player.guild != null) && (Game.guildScreen != null))
        {
            for (int i = 0; i < Game.guildScreen.messages.size(); i++)
            {
                Message2 msg = (Message2)Game.guildScreen.messages.get(i);
                if (msg.unread) {
                    GuildScreen.hasUnread = true;
                    return;
                }
            }
        }
    }

    public final void onHide()
    {
        Game.state = 2;
    }

    /**
     * Recounts from zero. A missing mail box or mail list leaves the count at 0.
     */
    public static void countUnreadMail()
    {
        unreadMailCount = 0;
        if ((Game.mailBox != null) && (Game.mailBox.mails != null))
        {
            for (int i = 0; i < Game.mailBox.mails.size(); i++)
            {
                Mail mail = (Mail)Game.mailBox.mails.get(i);
                if (mail.unread) {
                    unreadMailCount++;
                }
            }
        }
    }

    /**
     * Builds every command button with this World as its listener. Only on non-touch devices do
     * the target and exit-map commands become the left and right soft keys.
     */
    public World()
    {
        targetCommand = new Button(Text.targetLabel, 0, this);
        leaveCommand = new Button(Text.leaveLabel, 1, this);
        // This button carries param 0, which makes command 2 ask for a second confirmation instead
        // of logging out at once.
        leaveConfirmCommand = new Button(Text.leaveConfirmLabel, 2, 0, this);
        modeCommand = new Button(Text.modeLabel, 3, 1, this);
        logoutDialogCommand = new Button(Text.backLabel, 27, 2, this);
        playerQueryCommand = new Button(Text.playerQueryLabel, 28, this);
        exitMapCommand = new Button(Text.menuLabel, 6, 0, this);
        poseMenuCommand = new Button(Text.poseLabel, 7, 0, this);
        restCommand = new Button(Text.restLabel, 8, 0, this);
        targetDetailCommand = new Button(Text.detailLabel, 9, 0, this);
        teamCommand = new Button(Text.teamLabel, 10, 0, this);
        inviteCommand = new Button(Text.inviteLabel, 11, 0, this);
        loginCommand = new Button(Text.loginLabel, 12, 0, this);
        logoutCommand = new Button(Text.logoutLabel, 13, 0, this);
        cancelCommand = new Button(Text.backLabel, 13, 0, this);
        chatCommand = new Button(Text.chatLabel, 14, 0, this);
        privateChatCommand = new Button(Text.chatLabel, 15, 0, this);
        settingsCommand = new Button(Text.settingsLabel, 16, 0, this);
        gameMenuCommand = new Button(Text.okLabel, 17, 0, this);
        friendRequestCommand = new Button(Text.friendRequestLabel, 20, this);
        friendsCommand = new Button(Text.friendsLabel, 21, this);
        rankingCommand = new Button(Text.rankingLabel, 22, this);
        mailCommand = new Button(Text.mailLabel, 23, this);
        mailCommand.hasBadge = true;
        touchModeCommand = new Button(Text.touchModeLabel, 24, this);
        tradeCommand = new Button(Text.tradeLabel, 26, this);
        cameraTargetCommand = new Button(Text.settingsLabel, 29, this);
        cameraExitCommand = new Button(Text.backLabel, 30, this);
        searchCommand = new Button(Text.searchLabel, 33, this);
        reportCommand = new Button(Text.reportLabel, 35, this);
        passwordCommand = new Button(Text.changeLabel + " " + Text.passwordLabel, 36, this);
        passwordSubmitCommand = new Button(Text.passwordSubmitLabel, 37, this);
        new Button(Text.backLabel, 38, this);
        extraMenuCommand = new Button(Text.extraLabel, 39, this);
        guildCommand = new Button(Text.guildLabel, 40, this);
        guildInviteCommand = new Button(Text.guildInviteLabel, 41, this);
        guildKickCommand = new Button(Text.guildKickLabel, 42, this);
        optionCommand = new Button(Text.optionLabel, 43, this);

        if (!Game.touchScreen)
        {
            leftCommand = targetCommand;
            rightCommand = exitMapCommand;
        }
    }

    /**
     * Dispatches a button press by its action code, with param carrying the button's extra value.
     * Cases that need target or selected break out and do nothing when it is null. Many cases only
     * send a request through EffectManager and give no local feedback.
     */
    public final void commandAction(int action, int param)
    {
        switch (action)
        {
            case 0:
                // Attacks only when a target exists and is not dead.
                if ((target != null) && (!target.isDead())) {
                    player.attackTarget();
                    return;
                }
                break;
            case 1:
            {
                // The leave dialog offers a button with param 1 and leaveConfirmCommand with param
                // 0, and both come back here as command 2.
                EntityList opts = new EntityList();
                opts.add(new Button(Text.leaveLabel, 2, 1, this));
                opts.add(leaveConfirmCommand);
                Game.showDialog(Text.leaveTitle, opts, true);
                return;
            }
            case 2:
                // Param 0 opens a confirmation whose button sends param 2, and params 1 and 2 send
                // the logout request with 1 and 0. For example, choosing leaveConfirmCommand
                // (param 0) opens the confirmation, and its button then calls sendLogout(0) and
                // closes the popup.
                if (param == 0) {
                    Game.showDialog(Text.leaveConfirmTitle, new Button(Text.leaveConfirmLabel, 2, 2, this), true);
                    return;
                }
                if (param == 1) {
                    EffectManager.getInstance().sendLogout((byte)1);
                    Game.closePopup();
                    return;
                }
                if (param == 2) {
                    EffectManager.getInstance().sendLogout((byte)0);
                    Game.closePopup();
                    return;
                }
                break;
            case 3:
                EffectManager.getInstance().sendMode((byte)param);
                return;
            case 4:
                Game.popupMenu.open(buildMainMenu(), 2, Text.menuLabel);
                return;
            case 5:
                EffectManager.getInstance().sendPose((byte)param, (byte)0);
                Game.closePopup();
                return;
            case 6:
                // Leaving the map sends the request, plays a sound, starts the transition,
                // refreshes stats and resets screens. Only map ids 10, 14, 15 and 16 also
                // re-enable Marker; every other id breaks out without it.
                EffectManager.getInstance().sendLeaveMap();
                Game.sound.play((byte)0);
                Game.transition.start(this);
                player.refreshStats();
                Game.resetScreens();
                if ((mapId != 10) && (mapId != 14) && (mapId != 15) && (mapId != 16)) {
                    break;
                }
                Marker.setEnabled(true);
                return;
            case 7:
            {
                if (player.hp <= 0) {
                    Game.showMessage(Text.deadMessage);
                    return;
                }
                EntityList items = new EntityList();
                // The loop from -1 to 5 builds seven entries: a back button with param -1, then
                // six poses with params 3 to 8, names poseNames[3] to poseNames[8] and setIcon
                // values 9, 12 and so on up to 24. Each choice returns through command 5, which
                // sends its param as the pose.
                for (int i = -1; i < 6; i++)
                {
                    Button item;
                    if (i == -1)
                    {
                        item = new Button(Text.poseBackLabel, 5, -1, this);
                    }
                    else
                    {
                        item = new Button(Text.poseNames[(i + 3)], 5, i + 3, this);
                        item.setIcon(BaseModule.iconSprite, 3, (i + 3) * 3, 0);
                    }
                    items.add(item);
                }
                Game.popupMenu.open(items, 2, Text.poseLabel);
                return;
            }
            case 8:
                if (player.hp <= 0) {
                    Game.showMessage(Text.deadMessage);
                    return;
                }
                // restState 0 starts resting by sending pose -1. Any other value sends pose 0 and
                // announces the stop.
                if (player.restState == 0) {
                    EffectManager.getInstance().sendPose((byte)-1, (byte)0);
                    Hud.showMessage(Text.restStartMessage, TextFont.messageFont);
                    return;
                }
                EffectManager.getInstance().sendPose((byte)0, (byte)0);
                Hud.showMessage(Text.restStopMessage, TextFont.messageFont);
                return;
            case 9:
                if (target != null) {
                    target.showDetail();
                    return;
                }
                break;
            case 10:
                // The team screen opens only when the player has at least one companion.
                if (Player.companions.size() > 0) {
                    TeamScreen.getInstance().reload();
                    TeamScreen.getInstance().show(Game.world);
                    return;
                }
                break;
            case 11:
                if (selected != null) {
                    EffectManager.getInstance().sendInvite((byte)0, selected.id);
                    return;
                }
                break;
            case 12:
                Game.loginForm.hide();
                // With a non-empty user field the stored credentials are submitted. With an empty
                // one the login screen form is reset instead.
                if (Game.loginForm.userField.getText().length() > 0) {
                    Game.loginForm.submit(false, (byte)0, Game.loginForm.userField.getText(), Game.loginForm.passwordField.getText());
                    return;
                }
                Game.loginScreen.form.reset();
                return;
            case 13:
                SelectScreen.lastSlot = -1;
                Game.loginForm.hide();
                return;
            case 14:
                Game.chatScreen.open(Game.world);
                return;
            case 15:
                if (selected != null) {
                    openPrivateChat(selected.name);
                    return;
                }
                break;
            case 16:
            {
                EntityList opts = buildSettingsMenu();
                Game.popupMenu.open(opts, 2, Text.settingsLabel);
                return;
            }
            case 17:
                // The game menu opens only while this is the current screen and no side panel,
                // dialog or busy player is in the way.
                if ((Game.currentScreen == this) && (!Game.sidePanel.open) && (Game.dialog == null) && (!Player.busy)) {
                    GameMenu.getInstance().open();
                    return;
                }
                break;
            case 18:
            {
                // When the notice flag is on, this switches it off, saves it and rebuilds the side
                // panel. When it is off, NoticeScreen opens instead, and the flag is not changed
                // here. Command 25 treats the event flag the same way.
                if (Player.noticeOn)
                {
                    Player.noticeOn = false;
                    SettingsStore.saveNoticeFlag();
                    refreshSettingsMenu();
                    return;
                }
                NoticeScreen noticeScreen = new NoticeScreen();
                noticeScreen.init();
                Game.show(noticeScreen);
                return;
            }
            case 19:
            {
                InfoScreen infoScreen = new InfoScreen();
                infoScreen.init();
                Game.show(infoScreen);
                return;
            }
            case 20:
                if (selected != null) {
                    EffectManager.getInstance().sendFriendRequest((byte)0, selected.id);
                    return;
                }
                break;
            case 21:
                // The party panel opens directly once PartyPanel.loaded is set. Until then the
                // friend request with 2 and 0 is sent instead.
                if (PartyPanel.loaded) {
                    PartyPanel.getInstance().show(this);
                    return;
                }
                EffectManager.getInstance().sendFriendRequest((byte)2, 0);
                return;
            case 22:
                EffectManager.getInstance().sendRankingRequest((byte)2, (byte)2, (byte)0);
                return;
            case 23:
                Game.mailBox.open(this);
                return;
            case 24:
                // 0 becomes 1 and any other value becomes 0. The label and the message then follow
                // the new value.
                if (Hud.touchType == 0)
                    Hud.touchType = 1;
                else {
                    Hud.touchType = 0;
                }
                touchModeCommand.label = Text.touchModeLabel;
                if (Hud.touchType == 0) {
                    touchModeCommand.label = Text.touchModeAltLabel;
                    Hud.showMessage(Text.touchModeMessage, TextFont.messageFont);
                } else {
                    Hud.showMessage(Text.touchModeAltMessage, TextFont.messageFont);
                }

                // A failed save is only printed. The new touch type is still applied and the
                // buttons are laid out again.
                try
                {
                    MathUtil.saveRecord("SUB_TYPETOUCH", new byte[] { Hud.touchType });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Hud.applyTouchType();
                Hud.layoutButtons();
                return;
            case 25:
            {
                if (Player.eventOn)
                {
                    Player.eventOn = false;
                    SettingsStore.saveEventFlag();
                    refreshSettingsMenu();
                    return;
                }
                EventScreen eventsPrompt = new EventScreen();
                eventsPrompt.init();
                Game.show(eventsPrompt);
                return;
            }
            case 26:
                if (selected != null) {
                    EffectManager.getInstance().sendTradeRequest((byte)0, selected.id);
                    return;
                }
                break;
            case 27:
                Game.showDialog(Text.logoutTitle, logoutCommand, true);
                return;
            case 28:
                if (selected != null)
                {
                    String name = selected.name;
                    EffectManager.getInstance().sendPlayerQuery(name);
                    return;
                }
                break;
            case 29:
                // Works only in a non-zero view mode. The list starts with a self entry for
                // command 32, followed by every entity whose team is not 0, each carrying its id
                // as the param for command 31.
                if (viewMode != 0) {
                    EntityList ctlList = new EntityList();
                    ctlList.add(new Button(Text.cameraSelfLabel, 32, this));
                    for (int i = 0; i < entities.size(); i++) {
                        Actor ctl = (Actor)entities.get(i);
                        if (ctl.team != 0) {
                            ctlList.add(new Button(new StringBuffer(String.valueOf(Text.cameraPrefix)).append(ctl.name).toString(), 31, ctl.id, this));
                        }
                    }
                    Game.popupMenu.open(ctlList, 2, Text.cameraTitle);
                    return;
                }
                break;
            case 30:
                if (viewMode != 0) {
                    EffectManager.getInstance().sendViewExit();
                    return;
                }
                break;
            case 31:
                // The lookup uses kind 0. If it returns null, update treats viewTarget as unset
                // and uses the drag-controlled camera.
                viewTarget = Actor.find(param, (byte)0);
                return;
            case 32:
                viewTarget = null;
                return;
            case 33:
                // The prompt is built once, and later uses only clear the old input.
                if (this.searchPrompt == null) {
                    this.searchPrompt = new Prompt();
                    Button pm = new Button(Text.okLabel, 34, this);
                    this.searchPrompt.setup(Text.searchTitle, pm, false, Text.searchLabel);
                } else {
                    this.searchPrompt.input.setText("");
                }
                this.prompt = this.searchPrompt;
                Game.show(this.prompt);
                return;
            case 34:
                // Reads this.prompt, which command 33 points at the search prompt just before
                // showing it.
                EffectManager.getInstance().sendSearch((byte)0, this.prompt.input.getText());
                return;
            case 35:
                if (selected != null) {
                    EffectManager.getInstance().sendReport((byte)6, selected.id, selected.kind, 0, "");
                    return;
                }
                break;
            case 36:
                this.prompt = Game.createPrompt(Text.passwordTitle, Text.passwordSubmitLabel, passwordSubmitCommand);
                Game.show(this.prompt);
                return;
            case 37:
                // Collects the text of every field and sends only the first two, and only when
                // there are at least two. The confirmation message is shown in every case, even
                // when fields is null.
                if (this.prompt.fields != null) {
                    String[] s = new String[this.prompt.fields.length];
                    for (int i = 0; i < this.prompt.fields.length; i++)
                        s[i] = this.prompt.fields[i].getText();
                    if (s.length >= 2)
                        EffectManager.getInstance().sendPasswordChange(s[0], s[1]);
                }
                Game.showMessage(Text.passwordSentMessage);
                return;
            case 38:
                Game.showDialog(Text.cancelTitle, cancelCommand, true);
                return;
            case 39:
            {
                EntityList extraList = new EntityList();
                extraList.add(Game.world.poseMenuCommand);
                extraList.add(Game.world.restCommand);
                Game.popupMenu.open(extraList, 2, Text.extraLabel);
                return;
            }
            case 40:
                // Any guildState other than 1 sends a guild request, shows a pending message and
                // resets the state to 0. With state 1 and a guild, the guild screen is built on
                // first use and reused after that.
                if (Player.guildState != 1) {
                    EffectManager.getInstance().sendGuildRequest((byte)9, "", 0, (byte)0);
                    Game.showMessage(Text.guildPendingMessage, true);
                    Player.guildState = 0;
                    return;
                }
                if (player.guild != null) {
                    if (Game.guildScreen == null) {
                        Game.guildScreen = new GuildScreen(player.guild);
                    }
                    Game.guildScreen.show(this);
                    return;
                }
                break;
            case 41:
                if (selected != null) {
                    EffectManager.getInstance().sendGuildRequest((byte)10, "", selected.id, (byte)0);
                    return;
                }
                break;
            case 42:
                // A kick needs a selected actor that has a guild, and the request carries that
                // guild's id.
                if ((selected != null) && (selected.guild != null)) {
                    EffectManager.getInstance().sendGuildRequest((byte)11, "", selected.guild.id, (byte)0);
                    return;
                }
                break;
            case 43:
                // Only flips the flag. The settings labels show the change the next time
                // buildSettingsMenu runs.
                optionEnabled = !optionEnabled;
                return;
            case 44:
                // The param comes from the friend and party option buttons built in
                // buildSettingsMenu.
                EffectManager.getInstance().sendOption((byte)0, (byte)param);
                return;
            case 45:
                EffectManager.getInstance().sendOption((byte)1, (byte)param);
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the settings list on every call. Notice and event buttons are recreated with the on
     * or off prefix and marked checked when on, while optionCommand is relabelled in place. The
     * friend option carries param 1 to command 44 when friendOption is 0 and param 0 otherwise.
     * The party option does the same through command 45 and appears only when partyId is 0 or
     * more. The order is info, notice, event, option, party, then friend.
     */
    private EntityList buildSettingsMenu()
    {
        EntityList list = new EntityList();
        eventCommand = new Button(
                new StringBuffer().append(Text.offPrefix).append(Text.eventLabel).toString(), 25, this);
        if (Player.eventOn) {
            eventCommand.label = new StringBuffer().append(Text.onPrefix).append(Text.eventLabel).toString();
            eventCommand.checked = true;
        }
        noticeCommand = new Button(
                new StringBuffer().append(Text.offPrefix).append(Text.noticeLabel).toString(), 18, this);
        if (Player.noticeOn) {
            noticeCommand.label = new StringBuffer().append(Text.onPrefix).append(Text.noticeLabel).toString();
            noticeCommand.checked = true;
        }
        if (optionEnabled)
            optionCommand.label = new StringBuffer().append(Text.onPrefix).append(Text.optionLabel).toString();
        else {
            optionCommand.label = new StringBuffer().append(Text.offPrefix).append(Text.optionLabel).toString();
        }
        list.add(new Button(Text.infoLabel, 19, this));
        list.add(noticeCommand);
        list.add(eventCommand);
        list.add(optionCommand);

        friendOptionCommand = new Button(new StringBuffer().append(Text.onPrefix).append(Text.friendOptionLabel).toString(), 44, 1, this);
        if (player.friendOption != 0)
            friendOptionCommand = new Button(new StringBuffer().append(Text.offPrefix).append(Text.friendOptionLabel).toString(), 44, 0, this);
        if (Player.partyId >= 0) {
            partyOptionCommand = new Button(new StringBuffer().append(Text.onPrefix).append(Text.partyOptionLabel).toString(), 45, 1, this);
            if (player.partyOption != 0)
                partyOptionCommand = new Button(new StringBuffer().append(Text.offPrefix).append(Text.partyOptionLabel).toString(), 45, 0, this);
            list.add(partyOptionCommand);
        }
        list.add(friendOptionCommand);
        return list;
    }

    /**
     * Replaces the side panel items with a freshly built settings list, so toggles made by
     * commands 18 and 25 show at once.
     */
    private void refreshSettingsMenu()
    {
        Game.sidePanel.setItems(buildSettingsMenu());
    }

    /**
     * Refreshes player stats, then lists the menu in a fixed order. The team entry appears only
     * with companions and the guild entry only with a guild.
     */
    public final EntityList buildMainMenu() {
        player.refreshStats();
        EntityList list = new EntityList();
        list.add(friendsCommand);
        list.add(rankingCommand);
        list.add(mailCommand);
        list.add(extraMenuCommand);
        if (Player.companions.size() > 0) {
            list.add(teamCommand);
        }
        if (player.guild != null) {
            list.add(guildCommand);
        }
        list.add(chatCommand);
        list.add(settingsCommand);
        list.add(searchCommand);
        list.add(logoutCommand);
        return list;
    }

    /**
     * Draws one frame. It applies shake and camera offsets, then draws the back map layers,
     * particles, traps and effects under the actors, the depth-sorted actors merged with ground
     * units, and everything above them. The target highlights, name tags and messages follow, and
     * the HUD is drawn when this screen is current. Without a loaded map only AppMap is drawn, and
     * only for map mode 5.
     */
    public final void paint(GraphicsContext r)
    {
        shakeX = 0;
        shakeY = 0;
        // Above 100 the timer shakes only vertically. When it reaches 101 it is set to 0, and the
        // decrement leaves it at -1, which ends the shake. For example, a timer of 105 gives five
        // frames of vertical shake. At 100 or less both axes shake until the timer runs out.
        if (Config.shakeTimer > 0)
        {
            if (Config.shakeTimer > 100) {
                shakeY = MathUtil.randomSigned(3);
                if (Config.shakeTimer == 101)
                {
                    Config.shakeTimer = 0;
                }
            }
            else
            {
                shakeY = MathUtil.randomSigned(3);
                shakeX = MathUtil.randomInt(0, 2);
            }
            Config.shakeTimer--;
        }
        // The shake offset, followed by the negative camera position, maps world coordinates to
        // the screen for everything drawn after it.
        r.translate(shakeX, shakeY);

        r.translate(-Screen2.camera.x, -Screen2.camera.y);

        if (Config.mapLoaded)
        {
            if (Game.weather != null) {
                Game.weather.paintBottom(r);
            }
            for (int i = 0; i < bubbles.size(); i++) {
                ActionType sub = (ActionType)bubbles.get(i);
                sub.paint(r, Screen2.camera.x);
            }
            paintLayer(r, 0);
            paintLayer(r, 1);
            Game.map.paint(r);
            if (Game.weather != null) {
                Game.weather.paintTop(r);
            }
            if (bottomLayer != null) {
                bottomLayer.paintBottom(r);
            }

            // Type 0 particles use sprite frame variant times 3 plus stage, so variant 1 at stage
            // 2 draws frame 5.
            for (int i = 0; i < particles.size(); i++) {
                Particle part = (Particle)particles.get(i);
                if (part.type == 0)
                    BaseModule.particleSprite.paintFrame(part.variant * 3 + part.stage, part.x, part.y, part.style, 3, r);
            }
            Hud.paintFloatingText(r);
            for (int i = 0; i < traps.size(); i++)
            {
                Fighter f = (Fighter)traps.get(i);
                if ((f.visible) && (f.layer == -1)) {
                    f.paintBack(r);
                    f.paintBody(r);
                    f.paintFront(r);
                }
            }
            paintLayer(r, 2);

            for (int i = 0; i < effects.size(); i++)
            {
                BaseScene fx = (BaseScene)effects.get(i);
                if ((fx != null) && (fx.layer == -1) && (!fx.finished) && (!fx.idle)) {
                    fx.paint(r);
                }
            }

            // Draw actors and ground units interleaved by depth
            MathUtil.sortByDepth(entities);
            // Two-way merge of the sorted actors with Config.layers[3]. The unit is drawn first
            // while the actor's y plus depthOffset is at least the unit's y plus Config.depthBias.
            // For example, an actor at 200 with offset 0 against a unit at 190 with bias 5 gives
            // 200 ≥ 195, so the unit is drawn and groundIndex moves on.
            entityIndex = 0;
            groundIndex = 0;
            sentinelActor.y = 10000;
            sentinelUnit.y = 10000;
            while ((entityIndex < entities.size()) || (groundIndex < Config.layers[3].size()))
            {
                try {
                    currentActor = sentinelActor;
                    currentUnit = sentinelUnit;
                    if (entityIndex < entities.size()) {
                        currentActor = (Actor)entities.get(entityIndex);
                    }
                    if (groundIndex < Config.layers[3].size()) {
                        currentUnit = (Unit)Config.layers[3].get(groundIndex);
                    }
                    // Both cursors advance before the paint call, so a paint that throws into the
                    // empty catch cannot stall the loop. A null unit entry is stepped over
                    // together with the current actor.
                    if ((currentUnit != null) && (currentActor.y + currentActor.depthOffset >= currentUnit.y + Config.depthBias)) {
                        groundIndex++;
                        currentUnit.paint(r);
                        continue;
                    }
                    entityIndex++;
                    if (currentUnit == null) {
                        groundIndex++;
                    }
                    currentActor.paint(r);
                } catch (Exception e)
                {
                }
            }

            for (int i = 0; i < traps.size(); i++)
            {
                Fighter f = (Fighter)traps.get(i);
                if ((f.visible) && (f.layer != -1)) {
                    f.paintBack(r);
                    f.paintBody(r);
                    f.paintFront(r);
                }
            }

            if (topLayer != null) {
                topLayer.paintTop(r);
            }
            // Rain drops and their text move by dx and dy each frame over a repeating cycle of
            // frameCount % 6, so each drop returns to its start every 6 frames.
            for (int i = 0; i < Config.rainDrops.size(); i++) {
                Particle part = (Particle)Config.rainDrops.get(i);
                r.drawRegion(
                        BaseModule.rainImage, 0, 0, 12, 16,
                        Config.transforms[part.style],
                        part.x + Game.frameCount % 6 * part.dx,
                        part.y + Game.frameCount % 6 * part.dy,
                        3);
                BaseModule.drawText(
                        r,
                        part.text,
                        part.textX + Game.frameCount % 6 * part.dx,
                        part.textY + Game.frameCount % 6 * part.dy,
                        part.age);
            }

            for (int i = 0; i < effects.size(); i++) {
                BaseScene fx = (BaseScene)effects.get(i);
                if ((fx != null) && (fx.layer >= 0) && (!fx.finished) && (!fx.idle)) {
                    fx.paint(r);
                }
            }

            for (int i = 0; i < projectiles.size(); i++) {
                BaseScene fx = (BaseScene)projectiles.get(i);
                if ((fx != null) && (!fx.finished) && (!fx.idle)) {
                    fx.paint(r);
                }
            }
            paintLayer(r, 4);
            paintLayer(r, 5);

            // Only with the HUD shown and in view mode 0. Kinds 0 and 2 get the selection, and
            // kinds 0 and 1 get a health bar unless state is 4.
            if ((!isHidden((byte)1)) && (target != null) && (viewMode == 0)) {
                if ((target.kind == 0) || (target.kind == 2)) {
                    target.paintSelection(r, target.selectionFrame, 1);
                }
                if ((target.state != 4) && ((target.kind == 0) || (target.kind == 1))) {
                    target.paintHealthBar(r);
                }
            }
            if (!isHidden((byte)2)) {
                for (int i = 0; i < entities.size(); i++) {
                    Actor actor = (Actor)entities.get(i);
                    // The player's own name tag is skipped while Player.busy is set.
                    if (((actor != player) || (!Player.busy)) && (actor.nameTag != null)) {
                        actor.nameTag.paint(r);
                    }
                }
            }

            Hud.paintMessages(r, true);

            // HUD drawing happens only while this screen is current. In view mode 0 the controls
            // also need no open side panel, dialog or popup, and map mode 3 shows load progress
            // instead of the mini map and player info.
            if (Game.currentScreen == this)
            {
                if (viewMode == 0)
                {
                    if ((Config.mapMode != 3) && (!isHidden((byte)1))) {
                        Hud.paintStatus(r);
                    }
                    Game.paintOverlay(r);
                    if ((Game.currentScreen == Game.world) && (Config.mapMode != 3) && (!isHidden((byte)1))
                            && (!Game.sidePanel.open) && (Game.dialog == null) && (Game.popup == null))
                    {
                        Hud.paintControls(r, 0, 0);
                        hud.paint(r);
                    }

                    if (Config.mapMode == 3)
                    {
                        Hud.paintProgress(r, Config.loadProgress, Config.loadTotal, ScreenSize.halfWidth - 47, ScreenSize.height / 8, 100, 12, 15);
                        TextFont.defaultFont.drawString(r, Player.progressText, ScreenSize.halfWidth, ScreenSize.height / 8 - 10, 2);
                    }
                    else if (!isHidden((byte)1))
                    {
                        Hud.paintMiniMap(r);
                        boolean showPoints = true;
                        // compactHud turns off the points display in the player info.
                        if (Game.compactHud)
                            showPoints = false;
                        Hud.paintPlayerInfo(r, 3, 3 + hudOffsetY, showPoints, TextFont.smallFont);
                    }
                }
                else if ((Game.currentScreen == Game.world) && (!Game.sidePanel.open) && (Game.dialog == null)) {
                    Game.paintOverlay(r);
                    Hud.paintViewMode(r);
                    if (Game.touchScreen) {
                        super.paintTouchControls(r);
                    }
                }

                Game.paintOverlay(r);
                if (!isHidden((byte)1)) {
                    hud.paintButtons(r);
                }
                if ((Game.dialog == null) && (Game.popup == null) && (!Game.sidePanel.open))
                {
                    if (Game.touchScreen)
                        paintTouchControls(r);
                    else
                        paintSoftKeys(r);
                }
                Hud.paintNotices(r);
                Hud.paintClock(r, ScreenSize.halfWidth - Hud.clockWidth / 2, 0 + hudOffsetY, false);

                if (!isHidden((byte)1)) {
                    // Bubble panels sit at their own top plus hudOffsetY, 2 pixels from the right
                    // edge. The icon cycles through three frames, changing every 3 game frames,
                    // from 12 for kind 0 and from 15 otherwise; at frameCount 10, 10 / 3 % 3 is 0,
                    // giving frame 12. The hp bar sits 13 below the title and the mp bar 5 below
                    // that.
                    for (int i = 0; i < bubbles.size(); i++) {
                        ActionType bubble = (ActionType)bubbles.get(i);
                        int top = bubble.top + hudOffsetY;
                        int left = ScreenSize.width - bubble.width - 2;
                        int titleWidth = TextFont.defaultFont.stringWidth(bubble.title);
                        BaseModule.paintPanel(r, left, top - 1, bubble.width, 26);
                        if (bubble.kind == 0) {
                            BaseModule.iconSprite.paintFrame(12 + Game.frameCount / 3 % 3, left + bubble.width / 2 - titleWidth / 2 - 4, top + 6, 0, 3, r);
                        } else {
                            BaseModule.iconSprite.paintFrame(15 + Game.frameCount / 3 % 3, left + bubble.width / 2 - titleWidth / 2 - 4, top + 6, 0, 3, r);
                        }
                        BaseModule.drawText(r, bubble.title, left + bubble.width / 2 + 6, top, 2);
                        top += 13;
                        Hud.paintBar(r, (byte)1, bubble.hp, bubble.maxHp, left + (bubble.width - 44) / 2, top, 10, 4, 44, -1, false, 0, false);
                        top += 5;
                        Hud.paintBar(r, (byte)2, bubble.mp, bubble.maxMp, left + (bubble.width - 44) / 2, top, 10, 4, 44, -1, false, 0, false);
                    }
                    return;
                }
            }
            return;
        }

        if (Config.mapMode == 5) {
            AppMap.render(r);
        }
    }

    /**
     * Draws the visible units of one Config.layers entry in list order, using the shared static
     * currentUnit as its loop variable.
     */
    private static void paintLayer(GraphicsContext r, int layer)
    {
        for (int i = 0; i < Config.layers[layer].size(); i++) {
            currentUnit = (Unit)Config.layers[layer].get(i);
            if (!currentUnit.isVisible())
                continue;
            currentUnit.paint(r);
        }
    }

    /**
     * Advances one frame. It handles the ping check, bubbles, weather, ground units and actors,
     * then drains spawnQueue, updates effects and projectiles, chooses the camera position, starts
     * pending scenes, runs the HUD updates, ages particles and updates traps. Every fourth of a
     * 2000-frame cycle it also releases image caches. Everything after the ping check is skipped
     * until the map is loaded.
     */
    public final void update()
    {
        // The difference is taken in whole seconds. At 30 or more the timestamp moves on, but a
        // ping goes out only while Player.pinged is false, and setting the flag stops further
        // pings until it is cleared.
        if ((Game.currentTime - lastPingTime) / 1000L >= 30L) {
            lastPingTime = Game.currentTime;
            if (!Player.pinged) {
                EffectManager.getInstance().sendPing();
                Player.pinged = true;
            }
        }

        if (!Config.mapLoaded) {
            if (Config.mapMode == 5) {
                AppMap.update();
            }
            return;
        }

        for (int i = 0; i < bubbles.size(); i++) {
            ActionType sub = (ActionType)bubbles.get(i);
            sub.update();
        }

        if (Hud.messageTimer > -5) {
            Hud.updateMessage();
        }
        if (Game.weather != null) {
            Game.weather.updateTop();
            Game.weather.updateBottom();
        }
        // Only ground units whose updateMode is 1 are updated here.
        for (int i = 0; i < Config.layers[3].size(); i++) {
            Unit model = (Unit)Config.layers[3].get(i);
            if (model.updateMode != 1) continue;
            model.update();
        }

        for (int i2 = 0; i2 < entities.size(); i2++) {
            Actor actor = (Actor)entities.get(i2);
            // A removed actor keeps updating while removeDelay counts down by one per frame, and
            // is dropped once it reaches 0. For example, a delay of 3 gives three more updates,
            // and the actor is dropped on the fourth frame. Stepping i back after removeAt keeps
            // the next element from being skipped.
            if ((actor == null) || (actor.removed)) {
                if ((actor == null) || (actor.removeDelay <= 0)) {
                    entities.removeAt(i2);
                    i2--;
                    continue;
                }
                actor.removeDelay -= 1;
            }

            actor.update();
            // Caches y plus depthOffset, the same sum the paint merge compares.
            actor.depth = actor.y + actor.depthOffset;
        }

        // An unknown id creates an Entity for kind 1, or an NpcUnit for kinds 0 and 2 with a
        // random facing of 0 or 2, and asks the server for details; other kinds are dropped. The
        // player only gets sync coordinates. Other actors get a new destination unless they are in
        // state 2 or 4 or running an action, and a negative moveDelay becomes 1 to 10 from
        // frameCount.
        while (0 < spawnQueue.size())
        {
            SpawnRequest s = (SpawnRequest)spawnQueue.get(0);
            Actor actor = Actor.find((int)s.id, s.kind);
            if (actor == null)
            {
                if (s.kind == 1)
                {
                    Entity e = new Entity(s.id, s.x, s.y);
                    entities.add(e);
                    EffectManager.getInstance().requestEntityInfo(s.id);
                    e.spawnTime = Game.currentTime;
                } else if ((s.kind == 0) || (s.kind == 2))
                {
                    NpcUnit f = new NpcUnit(s.id, s.kind, "", s.x, s.y);
                    f.direction = (MathUtil.randomBelow(2) == 0 ? 0 : 2);
                    entities.add(f);
                    EffectManager.getInstance().requestNpcInfo(s.id);
                    f.spawnTime = Game.currentTime;
                }
            }
            else if (actor == player)
            {
                actor.syncX = s.x;
                actor.syncY = s.y;
                Player.positionSynced = true;
            }
            else if ((actor.state != 2) && (actor.state != 4) && (actor.action == null)) {
                if (actor.moveDelay < 0) {
                    actor.moveDelay = (Game.frameCount % 10 + 1);
                }
                actor.destX = s.x;
                actor.destY = s.y;
            }
            spawnQueue.removeAt(0);
        }

        // The count is rebuilt each frame from the non-idle effects only. Idle effects stay in the
        // list as slots that findFreeSlot can reuse.
        activeEffectCount = 0;
        for (int i2 = 0; i2 < effects.size(); i2++) {
            BaseScene fx = (BaseScene)effects.get(i2);
            if ((fx == null) || (fx.finished)) {
                effects.removeAt(i2);
                i2--;
            } else if (!fx.idle) {
                activeEffectCount += 1;
                fx.update();
            }
        }
        for (int i2 = 0; i2 < projectiles.size(); i2++) {
            BaseScene fx = (BaseScene)projectiles.get(i2);
            if ((fx == null) || (fx.finished)) {
                projectiles.removeAt(i2);
                i2--;
            } else if (!fx.idle) {
                fx.update();
            }
        }

        if (cooldown > 0) {
            cooldown -= 1;
        }
        // A free camera, or a non-zero mode without viewTarget, uses the drag position along with
        // the isSpecialMap flag. Otherwise the camera is aimed at an actor.
        if (freeCamera) {
            Screen2.camera.moveTo(
                    dragStartX - dragOffsetX,
                    dragStartY - dragOffsetY,
                    isSpecialMap()
            );
        }
        else if (viewMode == 0) {
            if (!cameraLocked) {
                boolean canMove = false;
                // Following another actor needs an active cooldown and more than one entity. The
                // first non-player actor in the current list order is chosen.
                if ((cooldown > 0) && (entities.size() > 1)) {
                    for (int i = 0; i < entities.size(); i++) {
                        Actor other = (Actor)entities.get(i);
                        if (other != player) {
                            Screen2.camera.moveTo(
                                    other.x - ScreenSize.width / 2,
                                    other.y - (ScreenSize.height / 3 << 1)
                            );
                            canMove = true;
                            break;
                        }
                    }
                }

                if (!canMove) {
                    // The player is normally placed at two thirds of the screen height, and at
                    // four fifths in map mode 7. With a height of 320 that gives 320 / 3 << 1 =
                    // 212 against 320 / 5 << 2 = 256.
                    if (Config.mapMode == 7) {
                        Screen2.camera.moveTo(
                                player.x - ScreenSize.width / 2,
                                player.y - (ScreenSize.height / 5 << 2)
                        );
                    }
                    else {
                        Screen2.camera.moveTo(
                                player.x - ScreenSize.width / 2,
                                player.y - (ScreenSize.height / 3 << 1)
                        );
                    }
                }
            }
        }
        else if (viewTarget == null) {
            Screen2.camera.moveTo(
                    dragStartX - dragOffsetX,
                    dragStartY - dragOffsetY,
                    isSpecialMap()
            );
        } else {
            Screen2.camera.moveTo(
                    viewTarget.x - ScreenSize.width / 2,
                    viewTarget.y - (ScreenSize.height / 3 << 1)
            );
        }

        Screen2.camera.update();

        if ((target != null) && (target.isDead())) {
            target = null;
            centerCommand = null;
        }
        // num is fixed on entry, so scenes added while draining wait for the next frame. Each pass
        // takes index 0 and always removes it. A scene that prepares goes into the first idle slot
        // of effects, or is appended when none exists.
        for (int num = pendingActions.size(), i2 = 0; i2 < num; i2++)
        {
            BaseScene sc = (BaseScene)pendingActions.get(0);
            if (sc.prepare())
            {
                int index = findFreeSlot(effects);
                if (index == effects.size())
                    effects.add(sc);
                else {
                    effects.insert(sc, index);
                }
            }
            pendingActions.removeAt(0);
        }

        Hud.updateEffects();
        Hud.updateNotices();
        Hud.updateControls();

        if (topLayer != null) topLayer.updateTop();
        if (bottomLayer != null) bottomLayer.updateBottom();
        // For a lifetime of 18, stage 1 starts at age 12 and stage 2 at age 15. Removal comes at
        // age 18 only when more than 20 particles exist, otherwise at age 28, and always by age
        // 100. Particles of other types only age.
        for (int i = 0; i < particles.size(); i++) {
            Particle part = (Particle)particles.get(i);
            part.age += 1;
            if (part.type == 0) {
                if (part.age == (part.lifetime / 6 << 2)) {
                    part.stage = 1;
                }
                if (part.age == part.lifetime / 6 * 5) {
                    part.stage = 2;
                }
                if (((part.age >= part.lifetime) && (particles.size() > 20)) || (part.age > part.lifetime + part.lifetime / 2) || (part.age >= 100)) {
                    particles.remove(part);
                    i--;
                }
            }
        }
        for (int i2 = 0; i2 < traps.size(); i2++) {
            Fighter f = (Fighter)traps.get(i2);
            f.update();
            f.animate();
        }

        // Within each 2000-frame cycle, level 1 runs at tick 0, level 2 at 500, level 3 at 1500
        // and level 4 at 1999.
        int tick = Game.frameCount % 2000;
        if (tick == 0)
            unloadChunk(1);
        if (tick == 500)
            unloadChunk(2);
        if (tick == 1500)
            unloadChunk(3);
        if (tick == 1999)
            unloadChunk(4);
    }

    /**
     * Allows at most 20 active effects under Game.lowMemory and 100 otherwise, judged on the count
     * from the last update.
     */
    private static boolean canAddEffect()
    {
        if ((Game.lowMemory && (activeEffectCount > 20)) || (activeEffectCount > 100)) {
            return false;
        }
        return true;
    }

    /**
     * Level 0 or 1 releases the skill, hit and buff images and marks idle effects finished so
     * update removes them. Level 2 releases map, tile and object images and animations. Level 3
     * releases NPC, monster, shot and item images and marks idle projectiles finished. Level 4
     * releases icon, face, pet and mount images. Any other level releases nothing, and System.gc
     * runs every time.
     */
    public static void unloadChunk(int level)
    {
        if ((level == 0) || (level == 1)) {
            ImageCache.release(ImageCache.skillImages, 60, false);
            ImageCache.release(ImageCache.hitImages, 60, false);
            ImageCache.release(ImageCache.buffImages, 60, false);

            for (int i = 0; i < effects.size(); i++) {
                BaseScene fx = (BaseScene)effects.get(i);
                if (!fx.idle) continue; fx.finished = true;
            }
        }
        else if ((level != 0) && (level != 2)) {
            if ((level == 0) || (level == 3)) {
                ImageCache.release(ImageCache.npcImages, 60, false);
                ImageCache.release(ImageCache.monsterImages, 60, false);
                ImageCache.release(ImageCache.shotImages, 60, false);
                ImageCache.release(ImageCache.itemImages, 60, false);

                for (int i = 0; i < projectiles.size(); i++) {
                    BaseScene fx = (BaseScene)projectiles.get(i);
                    if (!fx.idle) continue; fx.finished = true;
                }

            }
            else if ((level == 0) || (level == 4)) {
                ImageCache.release(ImageCache.iconImages, 60, false);
                ImageCache.release(ImageCache.faceImages, 60, false);

                ImageCache.release(ImageCache.petImages, 60, false);
                ImageCache.release(ImageCache.mountImages, 60, false);
            }
        } else {
            ImageCache.release(ImageCache.mapImages, 60, false);
            ImageCache.release(ImageCache.tileImages, 60, false);
            AnimationCache.release(AnimationCache.animations, 120);
            ImageCache.release(ImageCache.objectImages, 60, false);
        }
        System.gc();
    }

    /**
     * In view mode 0 keys go to the player. Otherwise keys 0 to 3 scroll the camera by 10, one
     * direction per frame, checked in the order 0, 2, 1, 3. The first press records the camera
     * position and zeroes the offsets, so it only starts free mode, and later presses are clamped
     * to the map.
     */
    public final void handleKeys() {
        if (viewMode == 0)
        {
            if (player != null)
                player.handleKeys();
        }
        else
        {
            boolean moved = false;
            if (Game.isKeyPressed(0)) {
                dragOffsetX += 10;
                moved = true;
            } else if (Game.isKeyPressed(2)) {
                dragOffsetX -= 10;
                moved = true;
            } else if (Game.isKeyPressed(1)) {
                dragOffsetY += 10;
                moved = true;
            } else if (Game.isKeyPressed(3)) {
                dragOffsetY -= 10;
                moved = true;
            }
            if (moved)
            {
                dragTimer = 40;

                if (!freeCamera)
                {
                    dragStartX = Screen2.camera.x;
                    dragStartY = Screen2.camera.y;
                    dragOffsetX = 0;
                    dragOffsetY = 0;

                    freeCamera = true;
                }
                else
                {
                    // The clamp keeps dragStart minus dragOffset between 0 and the camera maximum.
                    // For example, with dragStartX 100 and an offset grown to 110, 100 − 110 is
                    // −10, so the offset becomes 100 and the camera stays at x 0.
                    if (dragStartX - dragOffsetX <= 0)
                        dragOffsetX = dragStartX;
                    if (dragStartX - dragOffsetX >= Screen2.camera.maxX)
                        dragOffsetX = dragStartX - Screen2.camera.maxX;
                    if (dragStartY - dragOffsetY <= 0)
                        dragOffsetY = dragStartY;
                    if (dragStartY - dragOffsetY >= Screen2.camera.maxY)
                        dragOffsetY = dragStartY - Screen2.camera.maxY;
                }
            }

        }

        super.handleKeys();
    }

    /**
     * The parent handles the pointer first. Without a map only AppMap takes it, in mode 5.
     * Otherwise, while this is the current screen, the hud gets it through handlePointer in view
     * mode 0 and handleViewPointer in any other mode.
     */
    public final void handlePointer()
    {
        super.handlePointer();

        if (!Config.mapLoaded)
        {
            if (Config.mapMode == 5)
                AppMap.handlePointer();
            return;
        }

        if (Game.currentScreen == Game.world)
        {
            if (viewMode == 0) {
                hud.handlePointer();
                return;
            }
            hud.handleViewPointer();
        }
    }

    public static void addEntity(Actor e)
    {
        entities.add(e);
    }

    public static Unit loadUnit(String zipFile, String fileName)
    {
        return new ZipLoader(fileName);
    }

    /**
     * Marks every actor removed except the player and kind 10 actors owned by the player. They
     * leave entities later, in update, once removeDelay runs out, while traps are emptied at once.
     */
    public static void clearEntities()
    {
        for (int i = 0; i < entities.size(); i++) {
            Actor tm = (Actor)entities.get(i);
            if ((tm == player) || ((tm.kind == 10) && (tm.ownerId == player.id))) continue; tm.removed = true;
        }
        traps.clear();
    }

    /**
     * Returns the index of the first scene that is idle but not finished, or the list size when
     * there is none. For example, running, idle, idle gives 1.
     */
    public static int findFreeSlot(EntityList sc)
    {
        int lastSlot = sc.size();
        for (int i = 0; i < sc.size(); i++) {
            BaseScene baseSc = (BaseScene)sc.get(i);
            if ((baseSc.idle) && (!baseSc.finished)) {
                return i;
            }
        }
        return lastSlot;
    }

    /**
     * Queues a skill scene in pendingActions, dropping it for non-player casters when canAddEffect
     * refuses. It reaches effects only after its prepare call succeeds in a later update.
     */
    public static void addSkillEffect(short type, int variant, int x, int y, int delay, byte dir, Actor caster)
    {
        if ((caster != player) && (!canAddEffect())) return;
        BossSprite boss = new BossSprite(type, (byte)variant, x, y, delay, dir, caster);
        pendingActions.add(boss);
    }

    /**
     * Same cap and queueing as the overload above.
     */
    public static void addSkillEffect(short type, int variant, int x, int y, byte dir, Actor caster) {
        if ((caster != player) && (!canAddEffect()))
        {
            return;
        }
        BossSprite boss = new BossSprite(type, (byte)variant, x, y, dir, caster);
        pendingActions.add(boss);
    }

    /**
     * Same cap and queueing, with an extra wait value passed to the scene.
     */
    public static void addSkillEffect(short type, int variant, int x, int y, int delay, int wait, byte dir, Actor caster)
    {
        if ((caster != player) && (!canAddEffect()))
        {
            return;
        }

        BossSprite boss = new BossSprite(type, (byte)0, x, y, delay, wait, dir, caster);
        pendingActions.add(boss);
    }

    /**
     * Same cap and queueing, for scenes built with a speed and width.
     */
    public static void addSkillEffect(short type, int variant, int x, int y, short speed, byte dir, byte width, Actor caster)
    {
        if ((caster != player) && (!canAddEffect()))
        {
            return;
        }

        BossSprite boss = new BossSprite(type, (byte)variant, x, y, speed, dir, width, caster, 0);
        pendingActions.add(boss);
    }

    /**
     * Same as the overload above, with a wait value added.
     */
    public static void addSkillEffect(short type, int variant, int x, int y, short speed, byte dir, byte width, Actor caster, int wait)
    {
        if ((caster != player) && (!canAddEffect()))
        {
            return;
        }

        BossSprite boss = new BossSprite(type, (byte)0, x, y, speed, dir, width, caster, wait);
        pendingActions.add(boss);
    }

    /**
     * Queues an area scene without checking the effect cap.
     */
    public static void addAreaEffect(SkillData msg, Actor caster, EntityList targets)
    {
        BossAi update = new BossAi(msg.type, 0, caster, targets);
        pendingActions.add(update);
    }

    /**
     * Queues an area scene built from the position and duration in msg, again without the cap.
     */
    public static void addAreaEffect(SkillData msg, Actor caster)
    {
        BossAi update = new BossAi(msg, caster, msg.x, msg.y, msg.duration);
        pendingActions.add(update);
    }

    /**
     * Skips pendingActions and the cap. The shot is inserted at the first idle slot found by
     * findFreeSlot, or appended when none exists.
     */
    public static void addShot(String sprite, int x, int y, byte dir)
    {
        Shot shot = new Shot(sprite, x, y, dir);
        int freeSlot = findFreeSlot(projectiles);
        if (freeSlot == projectiles.size()) {
            projectiles.add(shot);
            return;
        }
        projectiles.insert(shot, freeSlot);
    }

    public static void addShot(String sprite, int w, int h, byte shotType, Animation anim, int shotSpeed)
    {
        Shot shot = new Shot(sprite, w, h, shotType, anim, shotSpeed);
        int freeSlot = findFreeSlot(projectiles);
        if (freeSlot == projectiles.size()) {
            projectiles.add(shot);
            return;
        }
        projectiles.insert(shot, freeSlot);
    }

    public static void addShot(int sprite, int shotType, int shotSpeed, byte target)
    {
        Shot shot = new Shot(sprite, shotType, shotSpeed, target);
        int freeSlot = findFreeSlot(projectiles);
        if (freeSlot == projectiles.size()) {
            projectiles.add(shot);
            return;
        }
        projectiles.insert(shot, freeSlot);
    }

    /**
     * Only builds the scene and queues nothing, so the caller must place it in a list before it
     * updates or draws.
     */
    public static BaseScene createSkillEffect(short type, int variant, int x, int y, byte dir, Actor caster)
    {
        return new BossSprite(type, (byte)0, x, y, dir, null);
    }

    public static BaseScene createSkillEffect(short type, int variant, int x, int y, int delay, int wait)
    {
        return new BossSprite(type, (byte)0, x, y, delay, wait, (byte)0, null);
    }

    /**
     * Stores the mode and drops any free-camera drag. A non-zero mode also clears viewTarget and
     * the center key, puts the camera commands on the soft keys, and centers the camera on the
     * player with the same offset update uses.
     */
    public final void setViewMode(byte mode)
    {
        viewMode = mode;
        freeCamera = false;
        dragOffsetX = 0;
        dragOffsetY = 0;

        if (viewMode != 0) {
            viewModeEntered = true;
            viewTarget = null;
            centerCommand = null;
            rightCommand = cameraTargetCommand;
            leftCommand = cameraExitCommand;

            Screen2.camera.moveTo(player.x - ScreenSize.width / 2, player.y - (ScreenSize.height / 3 << 1));

            // The drag origin is read from the camera's targetX and targetY just after the moveTo
            // call, so later scroll offsets are measured from that position.
            dragStartX = Screen2.camera.targetX;
            dragStartY = Screen2.camera.targetY;
        }
    }

    public static void setCameraLocked(boolean flag)
    {
        cameraLocked = flag;
    }

    /**
     * Adds nothing under Game.lowMemory or once more than 100 particles exist. Lifetime comes from
     * MathUtil.randomRange(15, 25) while fewer than 50 exist and from randomRange(8, 15) after
     * that, so a crowded list also empties faster in update.
     */
    public static void addParticle(byte type, int x, int y, int color, byte dir)
    {
        if ((Game.lowMemory) || (particles.size() > 100))
        {
            return;
        }

        Particle part = new Particle(x + MathUtil.randomSigned(2), y + MathUtil.randomSigned(2));

        part.type = 0;
        part.variant = (dir % 2);
        if (particles.size() < 50)
            part.lifetime = MathUtil.randomRange(15, 25);
        else {
            part.lifetime = MathUtil.randomRange(8, 15);
        }
        part.style = color;
        particles.add(part);
    }

    public static void addMarker(int x, int y)
    {
        Marker p = new Marker(x, y);
        markers.add(p);
    }

    public static void queryPlayer(String name)
    {
        EffectManager.getInstance().sendPlayerQuery(name);
    }

    /**
     * Adds a conversation for the name, records a Mail entry with -1 and 2, then opens the chat
     * screen with Game.world.
     */
    public static void openPrivateChat(String item)
    {
        Game.chatScreen.addConversation(item, "", "", (byte)0, true);
        Mail.add(-1, (byte)2, item, "", 0);
        Game.chatScreen.open(Game.world);
    }

    /**
     * hideAll hides every object. Any code other than 0, 1 or 2 is otherwise never hidden.
     */
    public static boolean isHidden(byte obj)
    {
        if (hideAll) return true;
        if ((obj == 0) && (!showBase)) return true;
        if ((obj == 1) && (!showHud)) return true;
        if ((obj == 2) && (!showNameTags)) return true;
        return false;
    }

    /**
     * True for map types 100 and 101. update passes it to camera.moveTo only for drag-driven
     * positions.
     */
    private static boolean isSpecialMap()
    {
        return (Game.map.type == 100) || (Game.map.type == 101);
    }
}
