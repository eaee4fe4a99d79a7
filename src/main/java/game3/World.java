/*
 * Runs the main play screen: it holds the shared scene state in static fields, advances it once
 * per frame in update, draws it in paint, and turns button presses into network requests or other
 * screens through onButton. Other code feeds the scene through queues: SpawnRequest entries in
 * spawnQueue and sprites queued by addSprite or addSkillEffect in pendingActions. Update drains
 * spawnQueue into units, starts pending sprites and moves them into enemies, then ticks actors,
 * sprites, particles and projectiles and points the camera. Paint draws the layers in world
 * coordinates, interleaving actors with layer-3 shots by depth, then undoes the camera move and
 * draws the HUD in screen pixels. Display flags such as showHud and showBubbles are read through
 * isHidden, and setMode switches between normal play (mode 0) and observer mode.
 */
package game3;

import game3.com.silvershield.onepiece.Display2;
import game3.com.silvershield.onepiece.EntityList;
import game3.com.silvershield.onepiece.Fonts;
import game3.com.silvershield.onepiece.Canvas;

/**
 * Most state is static, so other classes read and change the scene without holding this screen;
 * the instance fields are the buttons, the two option menus and the cursors that paint uses while
 * merging actors with shots.
 */
public final class World extends BaseScreen {
    /**
     * The player's hero. Update treats it apart from other actors when a spawn request matches it,
     * clearEnemies keeps it, and the addSprite overloads skip the effect cap for it.
     */
    public static Hero session;
    /**
     * The current target. Update clears it, together with the centre command, once isDead reports
     * true; paint draws its marker and health bar only in mode 0.
     */
    public static Actor target;
    /**
     * The unit that inspect, trade, challenge, add-friend, invite, private chat and the clan
     * buttons act on; while it is null those buttons do nothing.
     */
    public static Actor selectedUnit;
    /**
     * Every actor in the scene, the hero included. Paint sorts it by depth each frame; update
     * drops null entries and removed actors whose removeDelay has run out.
     */
    public static EntityList units;
    /**
     * Sprites waiting for their first frame. Update calls start() on each once; those that return
     * true move into enemies and all of them leave this list.
     */
    public static EntityList pendingActions;
    /**
     * Running sprites. Paint draws those with lockId -1 under the actors and those with lockId 0
     * or more above them; update counts the unfinished ones into activeCount.
     */
    public static EntityList enemies;
    /**
     * Floating texts and other sprites drawn above the actors; addFloatingText reuses the slot of
     * a finished entry through findInsertIndex.
     */
    public static EntityList effects;
    /**
     * Fighter objects. Paint draws those with airState -1 before the actors and the rest after
     * them; clearEnemies empties the list at once.
     */
    public static EntityList projectiles;
    /**
     * SpawnRequest entries; update handles them in order from index 0 and empties the list each
     * frame.
     */
    public static EntityList spawnQueue;
    /**
     * Index into units for the depth merge in paint; it and layerIndex are reset to 0 at the start
     * of each merge.
     */
    private int activeCountTmp;
    private int layerIndex;
    /**
     * The actor under the merge cursor, or fallbackObject once every actor has been drawn.
     */
    private Actor currentObject;
    private Actor fallbackObject;
    /**
     * The shot under the merge cursor; paintLayer also leaves the last shot of the layer it drew
     * here.
     */
    public static Shot currentShot;
    public static Shot fallbackObjectShot;
    /**
     * Draws the touch controls and overlay and receives pointer input in both modes.
     */
    public static BarDraw cameraRef;
    public Button backButton;
    public Button helpButton;
    public Button requestButton;
    public Button chatPromptButton;
    public Button moveButton;
    public Button skillsButton;
    public Button attackButton;
    public Button dispatchButton;
    public Button inspectButton;
    public Button closeChatButton;
    public Button sendChatButton;
    public Button messagesButton;
    public Button privateChatButton;
    public Button settingsButton;
    public Button menuButton;
    public Button tradeButton;
    public Button heroButton;
    public Button partyButton;
    public Button mailButton;
    public Button touchTypeButton;
    public Button challengeButton;
    public Button confirmButton;
    public Button addFriendButton;
    public Button observeButton;
    public Button stopObserveButton;
    public Button cancelButton;
    public Button searchButton;
    public Button inviteButton;
    public Button formButton;
    private Button submitFormButton;
    private Button extrasButton;
    public Button clanButton;
    public Button clanJoinButton;
    public Button clanInviteButton;
    private Button soundButton;
    private Button firstOptionButton;
    private Button secondOptionButton;
    private Button partyInvitesButton;
    private Button friendRequestsButton;
    /**
     * Static so it can be reached without the screen; it carries button id 9, which makes the
     * current target interact.
     */
    public static Button rallyButton;
    /**
     * Number of active messages in Message.inbox, recounted by countUnreadMessages.
     */
    public static int pressCount;
    /**
     * True while the observer camera is being scrolled by keys; update then moves the view to
     * dragStart minus dragOffset instead of following anything.
     */
    public static boolean paused;
    /**
     * While true, update leaves the camera where it is in mode 0.
     */
    public static boolean cameraLocked;
    /**
     * Scroll distance from the drag start, in pixels; handleKeys changes it by 10 per key press
     * and clamps it to the view bounds.
     */
    public static int dragOffsetX;
    public static int dragOffsetY;
    /**
     * View position at the first scroll key press of an observer drag; setMode also seeds it from
     * the view target.
     */
    public static int dragStartX;
    public static int dragStartY;
    /**
     * Set to 40 on each scroll key press.
     */
    public static int dragTimer;
    /**
     * Drawn with paintFront after the actors and high projectiles, and updated each frame.
     */
    public static Point topLayer;
    /**
     * Drawn with paintBack before the colour particles, and animated each frame.
     */
    public static Point bottomLayer;
    /**
     * 0 is normal play with the hero under key control; any other value is observer mode, with
     * free scrolling and the observe and stop-observing commands.
     */
    public static byte mode;
    /**
     * In observer mode the camera centres on this actor; case 31 of onButton sets it and case 32
     * clears it.
     */
    public static Actor hoverTarget;
    public static boolean menuOpen;
    public static boolean menuVisible;
    private ItemList itemMenu;
    private ItemList formMenu;
    /**
     * Controls queued by addControl, and so by sendEvent.
     */
    public static EntityList touchControls;
    /**
     * -1 means none; case 6 of onButton makes Controls visible again when it is 10, 14, 15 or 16.
     */
    public static int focusIndex;
    /**
     * While above zero and more than one unit exists, update points the camera at the first unit
     * that is not the hero; update lowers it by one per frame.
     */
    public static int shakeTimer;
    /**
     * Pixel offset added to the y of the player info, the clock and the status panels in the HUD.
     */
    public static int shakeLevel;
    /**
     * StatusPanel entries; update ticks them, and paint draws each twice, once in the world and
     * once as a framed panel at the right edge of the screen.
     */
    public static EntityList hud;
    public static boolean vibrateOn;
    public static boolean autoSkill;
    public static boolean soundOn;
    public static boolean showHud;
    public static boolean showBubbles;
    /**
     * When true, isHidden reports every category as hidden.
     */
    public static boolean hideAll;
    public static boolean showEffects;
    public static boolean muteWorldChat;
    public static boolean mutePartyChat;
    public static boolean muteClanChat;
    public static boolean mutePrivateChat;
    public static boolean lowDetail;
    public static byte detailLevel;
    /**
     * Per-frame shake offset; paint resets it to 0 and then sets it from Audio.shakeTime.
     */
    public static int cameraOffsetX;
    public static int cameraOffsetY;
    private EntityList overlays;
    private int tileSize;
    /**
     * Game.time of the last 30-second ping check, in milliseconds.
     */
    private long lastSaveTime;
    /**
     * Unfinished sprites in enemies, counted during update; canSpawnEffect compares it with the
     * caps.
     */
    public static int activeCount;
    /**
     * Bullet particles added by addParticle; kind 0 particles step through three frames over their
     * lifetime and are removed by update.
     */
    public static EntityList colorFx;
    // Debug display: the hero's coordinates and the damage log.
    public static boolean debug;
    // Option 7 of the options menu: the hero's exp gains also go to the chat panel. The hero
    // clears it once it is not acting (Hero.update).
    public static boolean waitFlag;
    // A guide step waits until the map is ready; a ping waits for its answer; the server moved
    // the hero.
    public static boolean pendingEvent;
    /**
     * Set once a ping is sent; while it stays true update sends no further ping.
     */
    public static boolean pingSent;
    /**
     * Set when a spawn request names the hero, after its targetX and targetY have been moved.
     */
    public static boolean positionChanged;

    static {
        Static.regClass(82);
        cinitclone();
    }

    /**
     * Sets the static fields to their start values and is public, so a second call resets the
     * shared world; it makes a new hero and new lists. selectedUnit, topLayer, bottomLayer,
     * shakeTimer, the drag values, activeCount and currentShot are not set here and keep what they
     * hold.
     */
    public static void cinitclone() {
        // A new hero object, so any reference to the previous one no longer equals World.session
        // in the comparisons made by update, clearEnemies and addSprite.
        World.session = new Hero();
        World.target = null;
        World.units = new EntityList();
        World.pendingActions = new EntityList();
        World.enemies = new EntityList();
        World.effects = new EntityList();
        World.projectiles = new EntityList();
        World.spawnQueue = new EntityList();
        World.fallbackObjectShot = new Shot();
        World.cameraRef = new BarDraw();
        World.pressCount = 0;
        World.paused = false;
        World.cameraLocked = false;
        World.mode = 0;
        World.hoverTarget = null;
        World.menuOpen = false;
        World.menuVisible = false;
        // -1 stands for no focus index.
        World.focusIndex = -1;
        World.shakeLevel = 0;
        World.hud = new EntityList();
        World.touchControls = new EntityList();
        World.vibrateOn = true;
        World.autoSkill = false;
        World.soundOn = true;
        World.showHud = true;
        World.showBubbles = true;
        World.hideAll = false;
        World.showEffects = true;
        World.muteWorldChat = false;
        World.mutePartyChat = false;
        World.muteClanChat = false;
        World.mutePrivateChat = false;
        World.lowDetail = false;
        World.detailLevel = 0;
        World.cameraOffsetX = 0;
        World.cameraOffsetY = 0;
        World.colorFx = new EntityList();
        World.debug = false;
        World.waitFlag = false;
        World.pendingEvent = false;
        World.pingSent = false;
        World.positionChanged = false;
    }
    
    /**
     * Clears Game.playScreen's softkey commands before the base show, reapplies the current mode,
     * which resets the drag state and, in observer mode, installs the observer commands, then
     * discards particles, runs a waiting guide step and refreshes the mail and clan unread flags.
     */
    public final void show() {
        Game.playScreen.rightCommand = null;
        Game.playScreen.leftCommand = null;
        Game.playScreen.centerCommand = null;
        BarDraw.noticeTimer = 0;
        super.show();
        this.returnScreen = null;
        // Calling setMode with the same mode still clears paused and the drag offsets, so a scroll
        // in progress does not survive leaving the screen.
        this.setMode(World.mode);
        World.colorFx.clear();
        // The guide step runs only once the map is ready; otherwise pendingEvent stays true and a
        // later show tries again.
        if (Game.map.isReady() && World.pendingEvent) {
            World.sendEvent((byte)7);
        }
        countUnreadMessages();
        // Reset first and set only on the first unread clan entry, so without a clan or a clan
        // screen it stays false.
        ClanScreen.hasUnread = false;
        if (World.session.clan != null && Game.clanScreen != null) {
            for (int i = 0; i < Game.clanScreen.entries.size(); ++i) {
                final Message2 message = (Message2)Game.clanScreen.entries.get(i);
                if (message.unread) {
                    ClanScreen.hasUnread = true;
                    break;
                }
            }
        }
    }
    
    public final void onHide() {
        Game.pendingState = 2;
    }
    
    /**
     * Resets pressCount before counting, so it ends at 0 when there is no mailbox or inbox;
     * otherwise it counts each inbox message whose active flag is set.
     */
    public static void countUnreadMessages() {
        World.pressCount = 0;
        if (Game.mailbox != null && Message.inbox != null) {
            for (int i = 0; i < Message.inbox.size(); ++i) {
                final Message messageBox = (Message)Message.inbox.get(i);
                if (messageBox.active) {
                    ++World.pressCount;
                }
            }
        }
    }
    
    /**
     * Creates every button with the id that onButton switches on; the constructor form with an
     * extra int supplies the value onButton receives as n2, as case 2 shows when it tells its
     * three buttons apart.
     */
    public World() {
        this.fallbackObject = new Actor();
        this.overlays = new EntityList();
        this.tileSize = Display2.screenHeight / 6;
        this.lastSaveTime = 0L;
        this.backButton = new Button(Strings.backLabel, 0, this);
        this.helpButton = new Button(Strings.helpLabel, 1, this);
        // Id 2 with value 0: case 2 then opens the confirmation dialog instead of sending.
        this.confirmButton = new Button(Strings.confirmLabel, 2, 0, this);
        // Value 1 reaches case 3, which sends it with sendOption.
        this.requestButton = new Button(Strings.requestLabel, 3, 1, this);
        // Carries id 27, which opens the chat prompt dialog whose button is closeChatButton.
        this.chatPromptButton = new Button(Strings.cancelLabel, 27, 2, this);
        this.addFriendButton = new Button(Strings.addFriendLabel, 28, this);
        this.moveButton = new Button(Strings.moveLabel, 6, 0, this);
        this.skillsButton = new Button(Strings.skillsLabel, 7, 0, this);
        this.attackButton = new Button(Strings.attackLabel, 8, 0, this);
        World.rallyButton = new Button(Strings.rallyLabel, 9, 0, this);
        this.dispatchButton = new Button(Strings.dispatchLabel, 10, 0, this);
        this.inspectButton = new Button(Strings.inspectLabel, 11, 0, this);
        this.sendChatButton = new Button(Strings.sendLabel, 12, 0, this);
        // closeChatButton and cancelButton both carry id 13, so both reset BattleMenu.pickedSlot
        // and close the login form.
        this.closeChatButton = new Button(Strings.closeChatLabel, 13, 0, this);
        this.cancelButton = new Button(Strings.cancelLabel, 13, 0, this);
        this.messagesButton = new Button(Strings.messagesLabel, 14, 0, this);
        // Shows the messages label but carries id 15, which opens a private chat with the selected
        // unit.
        this.privateChatButton = new Button(Strings.messagesLabel, 15, 0, this);
        this.settingsButton = new Button(Strings.settingsLabel, 16, 0, this);
        // Carries id 17, which opens the menu screen only when nothing covers this screen.
        this.menuButton = new Button(Strings.okLabel, 17, 0, this);
        this.tradeButton = new Button(Strings.tradeLabel, 20, this);
        this.heroButton = new Button(Strings.heroLabel, 21, this);
        this.partyButton = new Button(Strings.partyLabel, 22, this);
        this.mailButton = new Button(Strings.mailLabel, 23, this);
        this.mailButton.highlighted = true;
        this.touchTypeButton = new Button(Strings.touchTypeLabel, 24, this);
        this.challengeButton = new Button(Strings.challengeLabel, 26, this);
        // Carries id 29, which lists observable units and so works only in observer mode.
        this.observeButton = new Button(Strings.settingsLabel, 29, this);
        this.stopObserveButton = new Button(Strings.cancelLabel, 30, this);
        this.searchButton = new Button(Strings.searchLabel, 33, this);
        this.inviteButton = new Button(Strings.inviteLabel, 35, this);
        this.formButton = new Button(String.valueOf(Strings.formPrefix) + " " + Strings.formSuffix, 36, this);
        this.submitFormButton = new Button(Strings.submitFormLabel, 37, this);
        new Button(Strings.cancelLabel, 38, this);
        this.extrasButton = new Button(Strings.extrasLabel, 39, this);
        this.clanButton = new Button(Strings.clanLabel, 40, this);
        this.clanInviteButton = new Button(Strings.clanInviteLabel, 41, this);
        this.clanJoinButton = new Button(Strings.clanJoinLabel, 42, this);
        this.soundButton = new Button(Strings.soundLabel, 43, this);
        // Without a touch screen the softkeys are back (id 0, retarget nearest) and move (id 6).
        if (!Game.touchScreen) {
            this.leftCommand = this.backButton;
            this.rightCommand = this.moveButton;
        }
    }
    
    /**
     * n is the button id and n2 the value stored in the button. Cases that return have acted;
     * cases that break failed their check and do nothing, and ids without a case are ignored.
     */
    public final void onButton(int n, final int n2) {
        switch (n) {
            case 0: {
                // Retargets only while a living target exists.
                if (World.target != null && !World.target.isDead()) {
                    World.session.retargetNearest();
                    return;
                }
                break;
            }
            case 1: {
                final EntityList list;
                (list = new EntityList()).add(new Button(Strings.helpLabel, 2, 1, this));
                list.add(this.confirmButton);
                Game.showDialog(Strings.helpTitle, list, true);
                return;
            }
            case 2: {
                // Value 0 asks first with a button carrying 2 and 2; value 2 then sends 0 and
                // value 1 sends 1, and both close the dialog.
                if (n2 == 0) {
                    Game.showDialog(Strings.confirmTitle, new Button(Strings.confirmLabel, 2, 2, this), true);
                    return;
                }
                if (n2 == 1) {
                    Network.getInstance().sendConfirm((byte)1);
                    Game.closeDialog();
                    return;
                }
                if (n2 == 2) {
                    Network.getInstance().sendConfirm((byte)0);
                    Game.closeDialog();
                    return;
                }
                break;
            }
            case 3: {
                Network.getInstance().sendOption((byte)n2);
                return;
            }
            case 4: {
                // Shows the main menu built by buildMainMenu, which also stops the hero.
                Game.popupMenu.show(this.buildMainMenu(), 2, Strings.moveLabel);
                return;
            }
            case 5: {
                // n2 is the skill value from case 7: -1 for no skill or 3 to 8; it goes out as the
                // action byte.
                Network.getInstance().sendAction((byte)n2, (byte)0);
                Game.closeDialog();
                return;
            }
            case 6: {
                Network.getInstance().sendResume();
                SoundPlayer.play(0);
                Game.menuScreen.setReturnScreen(this);
                World.session.stopMoving();
                Game.resetKeys();
                // Only these focus indexes bring the Controls back after the resume request.
                if (World.focusIndex == 10 || World.focusIndex == 14 || World.focusIndex == 15 || World.focusIndex == 16) {
                    Controls.setVisible(true);
                    return;
                }
                break;
            }
            case 7: {
                // With no hp left, the skill menu is not shown.
                if (World.session.hp <= 0) {
                    Game.showMessage(Strings.noEnergyMessage);
                    return;
                }
                final EntityList list2 = new EntityList();
                // n is reused as the loop counter: -1 gives the no-skill entry carrying -1, and 0
                // to 5 give skill names 3 to 8; for n 0 the entry shows skillNames[3], carries 3
                // and uses icon frame 9.
                for (n = -1; n < 6; ++n) {
                    Button button;
                    if (n == -1) {
                        button = new Button(Strings.noSkillLabel, 5, -1, this);
                    }
                    else {
                        (button = new Button(Strings.skillNames[n + 3], 5, n + 3, this)).setIcon(BaseHandler.icons, 3, (n + 3) * 3, 0);
                    }
                    list2.add(button);
                }
                Game.popupMenu.show(list2, 2, Strings.skillsLabel);
                return;
            }
            case 8: {
                if (World.session.hp <= 0) {
                    Game.showMessage(Strings.noEnergyMessage);
                    return;
                }
                // autoMode is not changed here: 0 sends -1 and shows the on toast, any other value
                // sends 0 and shows the off toast.
                if (World.session.autoMode == 0) {
                    Network.getInstance().sendAction((byte)(-1), (byte)0);
                    BarDraw.showMessage(Strings.autoModeOnMessage, Fonts.toast);
                    return;
                }
                Network.getInstance().sendAction((byte)0, (byte)0);
                BarDraw.showMessage(Strings.autoModeOffMessage, Fonts.toast);
                return;
            }
            case 9: {
                if (World.target != null) {
                    World.target.interact();
                    return;
                }
                break;
            }
            case 10: {
                // Same condition under which buildMainMenu lists the dispatch button.
                if (Hero.cacheB.size() > 0) {
                    Dispatch.get().reset();
                    Dispatch.get().open(Game.playScreen);
                    return;
                }
                break;
            }
            case 11: {
                if (World.selectedUnit != null) {
                    Network.getInstance().sendInspect((byte)0, World.selectedUnit.id);
                    return;
                }
                break;
            }
            case 12: {
                // The login form is closed before its values are read.
                Game.loginForm.close();
                // With an empty user name, the chat lines are cleared instead of logging in.
                if (Game.loginForm.userField.getValue().length() > 0) {
                    Game.loginForm.show(false, (byte)0, Game.loginForm.userField.getValue(), Game.loginForm.passwordField.getValue());
                    return;
                }
                Game.chatPanel.lines.clear();
                return;
            }
            case 13: {
                BattleMenu.pickedSlot = -1;
                Game.loginForm.close();
                return;
            }
            case 14: {
                Game.chatScreen.open(Game.playScreen);
                return;
            }
            case 15: {
                if (World.selectedUnit != null) {
                    openChatWith(World.selectedUnit.name);
                    return;
                }
                break;
            }
            case 16: {
                final EntityList i = this.buildSettingsMenu();
                Game.popupMenu.show(i, 2, Strings.settingsLabel);
                return;
            }
            case 17: {
                // Opens the menu only when this is the current screen, the side menu is hidden, no
                // dialog is up and the hero is not paused.
                if (Game.currentScreen == this && !Game.sideMenu.visible && Game.dialog == null && !Hero.paused) {
                    Game.menuScreen.open(this);
                    return;
                }
                break;
            }
            case 18: {
                // If autoAim is on it is switched off here and the side menu rebuilt to show the
                // new check mark; if it is off, FirstOptionScreen is shown and autoAim is not set
                // here.
                if (Hero.autoAim) {
                    Hero.autoAim = false;
                    Hud.disableFirstOption();
                    this.refreshSettingsMenu();
                    return;
                }
                final FirstOptionScreen firstOptionScreen;
                (firstOptionScreen = new FirstOptionScreen()).init();
                Game.showScreen(firstOptionScreen);
                return;
            }
            case 19: {
                final ThirdOptionScreen thirdOptionScreen;
                (thirdOptionScreen = new ThirdOptionScreen()).init();
                Game.showScreen(thirdOptionScreen);
                return;
            }
            case 20: {
                if (World.selectedUnit != null) {
                    Network.getInstance().sendRequest((byte)0, World.selectedUnit.id);
                    return;
                }
                break;
            }
            case 21: {
                if (InventoryPanel.initialized) {
                    InventoryPanel.getInstance().open(this);
                    return;
                }
                Network.getInstance().sendRequest((byte)2, 0);
                return;
            }
            case 22: {
                Network.getInstance().sendParty((byte)2, (byte)2, (byte)0);
                return;
            }
            case 23: {
                Game.mailbox.open(this);
                return;
            }
            case 24: {
                // Flips between 0 and 1; any value other than 0 becomes 0.
                if (BarDraw.touchType == 0) {
                    BarDraw.touchType = 1;
                }
                else {
                    BarDraw.touchType = 0;
                }
                // The default label is set first and replaced by the alternative label when the
                // type is 0.
                this.touchTypeButton.label = Strings.touchTypeLabel;
                if (BarDraw.touchType == 0) {
                    this.touchTypeButton.label = Strings.touchTypeAltLabel;
                    BarDraw.showMessage(Strings.touchTypeAltMessage, Fonts.toast);
                }
                else {
                    BarDraw.showMessage(Strings.touchTypeMessage, Fonts.toast);
                }
                try {
                    // A failed save is only printed; the new touch type still takes effect below.
                    Hud.saveRecord("SUB_TYPETOUCH", new byte[] { BarDraw.touchType });
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The type is applied before the controls are laid out again.
                BarDraw.applyTouchType();
                BarDraw.layoutControls();
                return;
            }
            case 25: {
                // Same pattern as case 18 for autoMove and SecondOptionScreen.
                if (Hero.autoMove) {
                    Hero.autoMove = false;
                    Hud.disableSecondOption();
                    this.refreshSettingsMenu();
                    return;
                }
                final SecondOptionScreen secondOptionScreen;
                (secondOptionScreen = new SecondOptionScreen()).init();
                Game.showScreen(secondOptionScreen);
                return;
            }
            case 26: {
                if (World.selectedUnit != null) {
                    Network.getInstance().sendChallenge((byte)0, World.selectedUnit.id);
                    return;
                }
                break;
            }
            case 27: {
                Game.showDialog(Strings.chatPromptTitle, this.closeChatButton, true);
                return;
            }
            case 28: {
                if (World.selectedUnit != null) {
                    final String name = World.selectedUnit.name;
                    Network.getInstance().sendAddFriend(name);
                    return;
                }
                break;
            }
            case 29: {
                // The list starts with the stop entry (id 32) and adds one entry per unit whose
                // visibility is not 0, each carrying the actor's id for case 31.
                if (World.mode != 0) {
                    final EntityList list3;
                    (list3 = new EntityList()).add(new Button(Strings.stopObserveLabel, 32, this));
                    for (int j = 0; j < World.units.size(); ++j) {
                        final Actor actor;
                        if ((actor = (Actor)World.units.get(j)).visibility != 0) {
                            list3.add(new Button(String.valueOf(Strings.observePrefix) + actor.name, 31, actor.id, this));
                        }
                    }
                    Game.popupMenu.show(list3, 2, Strings.observeTitle);
                    return;
                }
                break;
            }
            case 30: {
                if (World.mode != 0) {
                    Network.getInstance().sendStopObserving();
                    return;
                }
                break;
            }
            case 31: {
                // Looks the actor up by the id carried in n2, with kind 0.
                World.hoverTarget = Actor.find(n2, (byte)0);
                return;
            }
            case 32: {
                World.hoverTarget = null;
                return;
            }
            case 33: {
                // The search form and its OK button (id 34) are built on first use; later opens
                // only clear the input, so case 34 always finds itemMenu set.
                if (this.itemMenu == null) {
                    this.itemMenu = new ItemList();
                    final Button button2 = new Button(Strings.okLabel, 34, this);
                    this.itemMenu.setup(Strings.searchTitle, button2, false, Strings.searchLabel);
                }
                else {
                    this.itemMenu.input.setText("");
                }
                Game.showScreen(this.itemMenu);
                return;
            }
            case 34: {
                Network.getInstance().sendSearch((byte)0, this.itemMenu.input.getValue());
                return;
            }
            case 35: {
                if (World.selectedUnit != null) {
                    Network.getInstance().sendInvite((byte)6, World.selectedUnit.id, World.selectedUnit.kind, 0, "");
                    return;
                }
                break;
            }
            case 36: {
                // A new form is built on every press, so earlier input is dropped.
                this.formMenu = Game.createForm(Strings.formTitle, Strings.submitFormLabel, this.submitFormButton);
                Game.showScreen(this.formMenu);
                return;
            }
            case 37: {
                // Only the first two field values are sent; with fewer than two fields nothing is
                // sent, yet the sent message is still shown.
                if (this.formMenu.fields != null) {
                    final String[] array = new String[this.formMenu.fields.length];
                    for (int k = 0; k < this.formMenu.fields.length; ++k) {
                        array[k] = this.formMenu.fields[k].getValue();
                    }
                    if (array.length >= 2) {
                        Network.getInstance().sendForm(array[0], array[1]);
                    }
                }
                Game.showMessage(Strings.formSentMessage);
                return;
            }
            case 38: {
                Game.showDialog(Strings.cancelPromptTitle, this.cancelButton, true);
                return;
            }
            case 39: {
                final EntityList list4;
                (list4 = new EntityList()).add(Game.playScreen.skillsButton);
                list4.add(Game.playScreen.attackButton);
                Game.popupMenu.show(list4, 2, Strings.extrasLabel);
                return;
            }
            case 40: {
                // While lastTeam is not 1 a clan request is sent and lastTeam becomes 0; when it
                // is 1 the clan screen opens, built on first use, if the hero has a clan.
                if (Hero.lastTeam != 1) {
                    Network.getInstance().sendClanCommand((byte)9, "", 0, (byte)0);
                    Game.showMessage(Strings.clanRequestSentMessage, true);
                    Hero.lastTeam = 0;
                    return;
                }
                if (World.session.clan == null) {
                    break;
                }
                if (Game.clanScreen == null) {
                    Game.clanScreen = new ClanScreen(World.session.clan);
                }
                Game.clanScreen.open(this);
                return;
            }
            case 41: {
                if (World.selectedUnit != null) {
                    Network.getInstance().sendClanCommand((byte)10, "", World.selectedUnit.id, (byte)0);
                    return;
                }
                break;
            }
            case 42: {
                // Joining needs both a selected unit and that unit's clan.
                if (World.selectedUnit != null && World.selectedUnit.clan != null) {
                    Network.getInstance().sendClanCommand((byte)11, "", World.selectedUnit.clan.id, (byte)0);
                    return;
                }
                break;
            }
            case 43: {
                // Only the flag changes; the sound label is updated the next time
                // buildSettingsMenu runs.
                World.soundOn = !World.soundOn;
                return;
            }
            case 44: {
                // n2 is the 1 or 0 stored in the party invites button by buildSettingsMenu; case
                // 45 sends the friend requests value the same way.
                Network.getInstance().sendSetting((byte)0, (byte)n2);
                return;
            }
            case 45: {
                Network.getInstance().sendSetting((byte)1, (byte)n2);
                return;
            }
        }
    }
    
    /**
     * Builds new option buttons each call and reuses soundButton, so labels and check marks always
     * match the current flags. Order: third option, first option, second option, sound, friend
     * requests when shown, party invites.
     */
    private EntityList buildSettingsMenu() {
        final EntityList list = new EntityList();
        this.secondOptionButton = new Button(String.valueOf(Strings.uncheckedPrefix) + Strings.secondOptionLabel, 25, this);
        if (Hero.autoMove) {
            this.secondOptionButton.label = String.valueOf(Strings.checkedPrefix) + Strings.secondOptionLabel;
            this.secondOptionButton.checked = true;
        }
        this.firstOptionButton = new Button(String.valueOf(Strings.uncheckedPrefix) + Strings.firstOptionLabel, 18, this);
        if (Hero.autoAim) {
            this.firstOptionButton.label = String.valueOf(Strings.checkedPrefix) + Strings.firstOptionLabel;
            this.firstOptionButton.checked = true;
        }
        // The sound button keeps its id and only its prefix changes.
        if (World.soundOn) {
            this.soundButton.label = String.valueOf(Strings.checkedPrefix) + Strings.soundLabel;
        }
        else {
            this.soundButton.label = String.valueOf(Strings.uncheckedPrefix) + Strings.soundLabel;
        }
        list.add(new Button(Strings.thirdOptionLabel, 19, this));
        list.add(this.firstOptionButton);
        list.add(this.secondOptionButton);
        list.add(this.soundButton);
        // Shows checked and carries 1 while blockPartyInvites is 0; otherwise the unchecked button
        // carrying 0 replaces it.
        this.partyInvitesButton = new Button(String.valueOf(Strings.checkedPrefix) + Strings.partyInvitesLabel, 44, 1, this);
        if (World.session.blockPartyInvites != 0) {
            this.partyInvitesButton = new Button(String.valueOf(Strings.uncheckedPrefix) + Strings.partyInvitesLabel, 44, 0, this);
        }
        // The friend requests toggle appears only when lastKey is not negative.
        if (Hero.lastKey >= 0) {
            this.friendRequestsButton = new Button(String.valueOf(Strings.checkedPrefix) + Strings.friendRequestsLabel, 45, 1, this);
            if (World.session.blockFriendRequests != 0) {
                this.friendRequestsButton = new Button(String.valueOf(Strings.uncheckedPrefix) + Strings.friendRequestsLabel, 45, 0, this);
            }
            list.add(this.friendRequestsButton);
        }
        list.add(this.partyInvitesButton);
        return list;
    }
    
    /**
     * Rebuilds the side menu after an option is switched off in place.
     */
    private void refreshSettingsMenu() {
        Game.sideMenu.setItems(this.buildSettingsMenu());
    }
    
    /**
     * Stops the hero before building the list. Dispatch appears only when Hero.cacheB is not empty
     * and the clan button only when the hero has a clan.
     */
    public final EntityList buildMainMenu() {
        World.session.stopMoving();
        final EntityList list;
        (list = new EntityList()).add(this.heroButton);
        list.add(this.partyButton);
        list.add(this.mailButton);
        list.add(this.extrasButton);
        if (Hero.cacheB.size() > 0) {
            list.add(this.dispatchButton);
        }
        if (World.session.clan != null) {
            list.add(this.clanButton);
        }
        list.add(this.messagesButton);
        list.add(this.settingsButton);
        list.add(this.searchButton);
        list.add(this.closeChatButton);
        return list;
    }
    
    /**
     * Draws in a fixed order: backdrop back, world status panels, layers 0 and 1, map, backdrop
     * front, bottom layer, particles, targets, low projectiles, layer 2, unlocked enemies, actors
     * merged with layer 3, high projectiles, top layer, exit arrows, locked enemies, effects,
     * layers 4 and 5, target marker, bubbles and notices. The HUD follows in screen space.
     */
    public final void paint(final Canvas painter) {
        World.cameraOffsetY = (World.cameraOffsetX = 0);
        // Values above 100 shake only vertically and stop at 101: from 103 the frames at 103, 102
        // and 101 shake, then 101 is set to 0 and the decrement leaves -1. Values from 1 to 100
        // also shake horizontally and count down to 0.
        if (Audio.shakeTime > 0) {
            if (Audio.shakeTime > 100) {
                World.cameraOffsetY = MathUtil.signed(3);
                if (Audio.shakeTime == 101) {
                    Audio.shakeTime = 0;
                }
            }
            else {
                World.cameraOffsetY = MathUtil.signed(3);
                World.cameraOffsetX = MathUtil.range(0, 2);
            }
            --Audio.shakeTime;
        }
        painter.translate(World.cameraOffsetX, World.cameraOffsetY);
        // Scene drawing happens in world coordinates from here. Both moves are undone before the
        // screen-space HUD and before the runner scene, which draw in screen pixels.
        painter.translate(-BaseScreen.view.x, -BaseScreen.view.y);
        // Without a loaded scene only the runner scene may be drawn, further down.
        if (Audio.loaded) {
            final Canvas painter2 = painter;
            final World self = this;
            if (Game.backdrop != null) {
                Game.backdrop.paintBack(painter2);
            }
            // The panels get view.x because the canvas is already moved into world coordinates.
            for (int i = 0; i < World.hud.size(); ++i) {
                final StatusPanel panel;
                (panel = (StatusPanel)World.hud.get(i)).paint(painter2, BaseScreen.view.x);
            }
            paintLayer(painter2, 0);
            paintLayer(painter2, 1);
            Game.map.paint(painter2);
            if (Game.backdrop != null) {
                Game.backdrop.paintFront(painter2);
            }
            if (World.bottomLayer != null) {
                World.bottomLayer.paintBack(painter2);
            }
            for (int j = 0; j < World.colorFx.size(); ++j) {
                final Bullet particle;
                // Frame index is variant * 3 + stage; variant 1 at stage 2 uses frame 5.
                if ((particle = (Bullet)World.colorFx.get(j)).kind == 0) {
                    BaseHandler.particleSprites.draw(particle.variant * 3 + particle.stage, particle.x, particle.y, particle.color, 3, painter2);
                }
            }
            BarDraw.paintTargets(painter2);
            for (int k = 0; k < World.projectiles.size(); ++k) {
                final Fighter pathNode;
                // Projectiles with airState -1 are drawn here, under the actors; the rest are
                // drawn after the merge.
                if ((pathNode = (Fighter)World.projectiles.get(k)).visible && pathNode.airState == -1) {
                    pathNode.drawBullets(painter2);
                    pathNode.drawBody(painter2);
                    pathNode.drawCurrent(painter2);
                }
            }
            paintLayer(painter2, 2);
            for (int l = 0; l < World.enemies.size(); ++l) {
                final Sprite sprite;
                if ((sprite = (Sprite)World.enemies.get(l)) != null && sprite.lockId == -1 && !sprite.removed && !sprite.finished) {
                    sprite.paint(painter2);
                }
            }
            // The merge below needs units in depth order; layer 3 is not sorted here, so its own
            // order is used as given.
            MathUtil.sortByDepth(World.units);
            self.activeCountTmp = 0;
            self.layerIndex = 0;
            self.fallbackObject.y = 10000;
            World.fallbackObjectShot.y = 10000;
            // Draw actors and layer-3 shots interleaved by depth.
            while (self.activeCountTmp < World.units.size() || self.layerIndex < Audio.layers[3].size()) {
                // An exception from one paint is swallowed; each branch moves its cursor before
                // painting, so the failing item is skipped and the loop still ends.
                try {
                    self.currentObject = self.fallbackObject;
                    World.currentShot = World.fallbackObjectShot;
                    if (self.activeCountTmp < World.units.size()) {
                        self.currentObject = (Actor)World.units.get(self.activeCountTmp);
                    }
                    if (self.layerIndex < Audio.layers[3].size()) {
                        World.currentShot = (Shot)Audio.layers[3].get(self.layerIndex);
                    }
                    // A shot is painted before the actor when the actor's y + depthOffset is at or
                    // below the shot's y + Audio.layerOffset. Example: actor y 200, offset 10,
                    // shot y 205, layerOffset 0 gives 210 >= 205, so the shot is drawn first and
                    // the actor overlaps it.
                    if (World.currentShot != null && self.currentObject.y + self.currentObject.depthOffset >= World.currentShot.y + Audio.layerOffset) {
                        ++self.layerIndex;
                        final Shot shot = World.currentShot;
                        final Canvas painter3 = painter;
                        shot.paint(painter3);
                    }
                    else {
                        ++self.activeCountTmp;
                        // A null entry in layer 3 is skipped by moving layerIndex along with the
                        // actor cursor.
                        if (World.currentShot == null) {
                            ++self.layerIndex;
                        }
                        final Actor currentObject = self.currentObject;
                        final Canvas painter4 = painter;
                        currentObject.paint(painter4);
                    }
                }
                catch (Exception ex) {}
            }
            for (int n = 0; n < World.projectiles.size(); ++n) {
                final Fighter pathNode2;
                if ((pathNode2 = (Fighter)World.projectiles.get(n)).visible && pathNode2.airState != -1) {
                    pathNode2.drawBullets(painter2);
                    pathNode2.drawBody(painter2);
                    pathNode2.drawCurrent(painter2);
                }
            }
            if (World.topLayer != null) {
                World.topLayer.paintFront(painter2);
            }
            for (int n2 = 0; n2 < Audio.exits.size(); ++n2) {
                final Bullet particle2;
                // The arrow and its label slide by dx and dy once per tick for six ticks and then
                // jump back; with dx 2 the x offset runs 0, 2, 4, 6, 8, 10, 0.
                painter2.drawRegion(BaseHandler.arrowImage, 0, 0, 12, 16, Audio.arrowFrames[(particle2 = (Bullet)Audio.exits.get(n2)).arrow], particle2.x + Game.tick % 6 * particle2.dx, particle2.y + Game.tick % 6 * particle2.dy, 3);
                BaseHandler.drawText(painter2, particle2.label, particle2.labelX + Game.tick % 6 * particle2.dx, particle2.labelY + Game.tick % 6 * particle2.dy, particle2.side);
            }
            for (int n3 = 0; n3 < World.enemies.size(); ++n3) {
                final Sprite sprite2;
                // Sprites with lockId 0 or more are drawn above the actors and high projectiles.
                if ((sprite2 = (Sprite)World.enemies.get(n3)) != null && sprite2.lockId >= 0 && !sprite2.removed && !sprite2.finished) {
                    sprite2.paint(painter2);
                }
            }
            for (int n4 = 0; n4 < World.effects.size(); ++n4) {
                final Sprite sprite3;
                if ((sprite3 = (Sprite)World.effects.get(n4)) != null && !sprite3.removed && !sprite3.finished) {
                    sprite3.paint(painter2);
                }
            }
            paintLayer(painter2, 4);
            paintLayer(painter2, 5);
            // Marker only for kinds 0 and 2; health bar only for kinds 0 and 1 and not in state 4.
            if (!isHidden((byte)1) && World.target != null && World.mode == 0) {
                if (World.target.kind == 0 || World.target.kind == 2) {
                    World.target.paintMarker(painter2, World.target.markerColor, 1);
                }
                if (World.target.state != 4 && (World.target.kind == 0 || World.target.kind == 1)) {
                    World.target.paintHealthBar(painter2);
                }
            }
            if (!isHidden((byte)2)) {
                for (int n5 = 0; n5 < World.units.size(); ++n5) {
                    final Actor actor;
                    // The hero's bubble is skipped while Hero.paused is set; other actors always
                    // show theirs.
                    if ((actor = (Actor)World.units.get(n5)) != World.session || !Hero.paused) {
                        if (actor.bubble != null) {
                            actor.bubble.paint(painter2);
                        }
                    }
                }
            }
            BarDraw.paintNotices(painter2, true);
            // Undoes both earlier moves at once: the canvas was moved by (cameraOffset - view), so
            // it is moved back by (view - cameraOffset).
            painter2.translate(BaseScreen.view.x - World.cameraOffsetX, BaseScreen.view.y - World.cameraOffsetY);
            // The HUD is drawn only when this screen is the current one.
            if (Game.currentScreen == self) {
                if (World.mode == 0) {
                    if (Audio.mapType != 3 && !isHidden((byte)1)) {
                        BarDraw.paintMiniMap(painter2);
                    }
                    Game.paintOverlays(painter2);
                    // The joystick and touch controls need the play screen, a map type other than
                    // 3 and nothing covering the scene.
                    if (Game.currentScreen == Game.playScreen && Audio.mapType != 3 && !isHidden((byte)1) && !Game.sideMenu.visible && Game.dialog == null && Game.alert == null) {
                        BarDraw.paintJoystick(painter2, 0, 0);
                        World.cameraRef.paintControls(painter2);
                    }
                    if (Audio.mapType == 3) {
                        // A 100-pixel bar at centerX - 47 and one eighth of the screen height,
                        // with Hero.prefix 10 pixels above it; for a 320-pixel screen the bar is
                        // at y 40 and the text at 30.
                        BarDraw.paintProgressBar(painter2, Audio.progress, Audio.progressMax, Display2.centerX - 47, Display2.screenHeight / 8, 100, 12, 15);
                        Fonts.normal.drawString(painter2, Hero.prefix, Display2.centerX, Display2.screenHeight / 8 - 10, 2);
                    }
                    else if (!isHidden((byte)1)) {
                        BarDraw.paintStatus(painter2);
                        boolean full = true;
                        // compactHud switches the player info to its short form.
                        if (Game.compactHud) {
                            full = false;
                        }
                        BarDraw.paintPlayerInfo(painter2, 3, 3 + World.shakeLevel, full, Fonts.small);
                    }
                }
                else if (Game.currentScreen == Game.playScreen && !Game.sideMenu.visible && Game.dialog == null) {
                    Game.paintOverlays(painter2);
                    BarDraw.paintObserverInfo(painter2);
                    if (Game.touchScreen) {
                        self.paintTouchButtonsBase(painter2);
                    }
                }
                Game.paintOverlays(painter2);
                if (!isHidden((byte)1)) {
                    World.cameraRef.paintOverlay(painter2);
                }
                // Touch screens get on-screen buttons and others get softkey labels, only when no
                // dialog, alert or side menu is up.
                if (Game.dialog == null && Game.alert == null && !Game.sideMenu.visible) {
                    if (Game.touchScreen) {
                        self.paintTouchButtons(painter2);
                    }
                    else {
                        self.paintSoftkeys(painter2);
                    }
                }
                BarDraw.paintChatTicker(painter2);
                BarDraw.paintClock(painter2, Display2.centerX - BarDraw.titleWidth / 2, 0 + World.shakeLevel, false);
                if (!isHidden((byte)1)) {
                    for (int j3 = 0; j3 < World.hud.size(); ++j3) {
                        final StatusPanel panel = (StatusPanel)World.hud.get(j3);
                        int y = panel.y + World.shakeLevel;
                        // Panels align to the right edge with a 2-pixel margin: on a 240-pixel
                        // screen a 60-wide panel starts at x 178.
                        final int x = Display2.screenWidth - panel.width - 2;
                        final int titleWidth = Fonts.normal.stringWidth(panel.title);
                        BaseHandler.drawFrame(painter2, x, y - 1, panel.width, 26);
                        // The icon cycles three frames, changing every 3 ticks: 12 to 14 when
                        // state is 0, 15 to 17 otherwise.
                        if (panel.state == 0) {
                            BaseHandler.icons.draw(12 + Game.tick / 3 % 3, x + panel.width / 2 - titleWidth / 2 - 4, y + 6, 0, 3, painter2);
                        }
                        else {
                            BaseHandler.icons.draw(15 + Game.tick / 3 % 3, x + panel.width / 2 - titleWidth / 2 - 4, y + 6, 0, 3, painter2);
                        }
                        BaseHandler.drawText(painter2, panel.title, x + panel.width / 2 + 6, y, 2);
                        y += 13;
                        // Two 44-pixel bars centred in the panel, the value bar 13 pixels below
                        // the panel top and the limit bar 5 pixels under it; for a 60-wide panel
                        // they start at x + 8.
                        BarDraw.draw(painter2, (byte)1, panel.currentValue, panel.initialValue, x + (panel.width - 44) / 2, y, 10, 4, 44, -1, false, 0, false);
                        y += 5;
                        BarDraw.draw(painter2, (byte)2, panel.currentLimit, panel.initialLimit, x + (panel.width - 44) / 2, y, 10, 4, 44, -1, false, 0, false);
                    }
                }
            }
            return;
        }
        final Canvas painter7 = painter;
        // Undoes the same two moves before drawing the runner scene in screen pixels.
        painter7.translate(BaseScreen.view.x - World.cameraOffsetX, BaseScreen.view.y - World.cameraOffsetY);
        if (Audio.mapType == 5) {
            RunnerScene.render(painter7);
        }
    }
    
    /**
     * Draws every visible shot of layer n in list order and leaves World.currentShot on the
     * layer's last entry.
     */
    private static void paintLayer(final Canvas painter, final int n) {
        for (int i = 0; i < Audio.layers[n].size(); ++i) {
            if ((World.currentShot = (Shot)Audio.layers[n].get(i)).isVisible()) {
                World.currentShot.paint(painter);
            }
        }
    }
    
    public final void update() {
        // Every 30 seconds at most one ping is sent until World.pingSent is cleared elsewhere;
        // lastSaveTime starts at 0, so the first update passes this check at once.
        if ((Game.time - this.lastSaveTime) / 1000L >= 30L) {
            this.lastSaveTime = Game.time;
            if (!World.pingSent) {
                Network.getInstance().sendPing();
                World.pingSent = true;
            }
        }
        // Without a loaded scene only the runner scene is advanced; nothing else in the world
        // moves.
        if (!Audio.loaded) {
            if (Audio.mapType == 5) {
                RunnerScene.update();
            }
            return;
        }
        for (int i = 0; i < World.hud.size(); ++i) {
            final StatusPanel panel;
            (panel = (StatusPanel)World.hud.get(i)).update();
        }
        // Notices keep updating until the timer falls to -5.
        if (BarDraw.noticeTimer > -5) {
            BarDraw.updateNotice();
        }
        if (Game.backdrop != null) {
            Game.backdrop.update();
            Game.backdrop.animate();
        }
        for (int j = 0; j < Audio.layers[3].size(); ++j) {
            final Shot shot;
            // Only layer-3 shots of kind 1 are advanced.
            if ((shot = (Shot)Audio.layers[3].get(j)).kind == 1) {
                shot.update();
            }
        }
        for (int k = 0; k < World.units.size(); ++k) {
            final Actor actor;
            // A removed actor keeps being updated while removeDelay counts down: with 3 it is
            // updated three more frames and dropped on the fourth. Null entries go at once, and k
            // steps back so the next entry is not skipped.
            if ((actor = (Actor)World.units.get(k)) == null || actor.removed) {
                if (actor == null || actor.removeDelay <= 0) {
                    World.units.removeAt(k);
                    --k;
                    continue;
                }
                --actor.removeDelay;
            }
            actor.update();
            // sortY uses the same y + depthOffset key as the merge in paint.
            actor.sortY = actor.y + actor.depthOffset;
        }
        // Apply queued spawn and move updates.
        while (0 < World.spawnQueue.size()) {
            final SpawnRequest request = (SpawnRequest)World.spawnQueue.get(0);
            final Actor found;
            // Unknown ids are created: kind 1 as an Entity with a monster info request, kinds 0
            // and 2 as an Npc facing 0 or 2 at random with a player info request; other kinds are
            // dropped.
            if ((found = Actor.find((int)request.id, request.kind)) == null) {
                if (request.kind == 1) {
                    final Entity monster = new Entity(request.id, request.x, request.y);
                    World.units.add(monster);
                    Network.getInstance().requestMonsterInfo(request.id);
                    monster.spawnTime = Game.time;
                }
                else if (request.kind == 0 || request.kind == 2) {
                    final Actor other;
                    (other = new Npc(request.id, request.kind, "", request.x, request.y)).direction = ((MathUtil.nextInt(2) == 0) ? 0 : 2);
                    World.units.add(other);
                    Network.getInstance().requestPlayerInfo(request.id);
                    other.spawnTime = Game.time;
                }
            }
            else if (found == World.session) {
                found.targetX = request.x;
                found.targetY = request.y;
                World.positionChanged = true;
            }
            else if (found.state != 2 && found.state != 4 && found.path == null) {
                if (found.moveDelay < 0) {
                    // A negative delay is replaced by 1 to 10 taken from the tick, so actors moved
                    // in the same frame do not all start together; tick 37 gives 8.
                    found.moveDelay = Game.tick % 10 + 1;
                }
                found.moveX = request.x;
                found.moveY = request.y;
            }
            World.spawnQueue.removeAt(0);
        }
        // Recounted from 0 each frame. Finished sprites stay in the list, neither updated nor
        // counted, until releaseResources marks them removed.
        World.activeCount = 0;
        for (int l = 0; l < World.enemies.size(); ++l) {
            final Sprite sprite;
            if ((sprite = (Sprite)World.enemies.get(l)) != null && !sprite.removed) {
                if (!sprite.finished) {
                    ++World.activeCount;
                    sprite.update();
                }
            }
            else {
                World.enemies.removeAt(l);
                --l;
            }
        }
        for (int n = 0; n < World.effects.size(); ++n) {
            final Sprite sprite2;
            if ((sprite2 = (Sprite)World.effects.get(n)) != null && !sprite2.removed) {
                if (!sprite2.finished) {
                    sprite2.update();
                }
            }
            else {
                World.effects.removeAt(n);
                --n;
            }
        }
        if (World.shakeTimer > 0) {
            --World.shakeTimer;
        }
        // Camera choice: a key drag wins; in mode 0 the camera follows a non-hero unit during a
        // shake, otherwise the hero, unless cameraLocked; observer mode follows hoverTarget or the
        // drag position.
        if (World.paused) {
            BaseScreen.view.follow(World.dragStartX - World.dragOffsetX, World.dragStartY - World.dragOffsetY, isFreeCameraMap());
        }
        else if (World.mode == 0) {
            if (!World.cameraLocked) {
                boolean shake = false;
                if (World.shakeTimer > 0 && World.units.size() > 1) {
                    for (int n2 = 0; n2 < World.units.size(); ++n2) {
                        final Actor actor2;
                        if ((actor2 = (Actor)World.units.get(n2)) != World.session) {
                            BaseScreen.view.follow(actor2.x - Display2.screenWidth / 2, actor2.y - (Display2.screenHeight / 3 << 1));
                            shake = true;
                            break;
                        }
                    }
                }
                if (!shake) {
                    if (Audio.mapType == 7) {
                        // Map type 7 puts the hero four fifths down the screen instead of two
                        // thirds; on a 320-pixel screen that is 256 pixels instead of 212.
                        BaseScreen.view.follow(World.session.x - Display2.screenWidth / 2, World.session.y - (Display2.screenHeight / 5 << 2));
                    }
                    else {
                        BaseScreen.view.follow(World.session.x - Display2.screenWidth / 2, World.session.y - (Display2.screenHeight / 3 << 1));
                    }
                }
            }
        }
        else if (World.hoverTarget == null) {
            BaseScreen.view.follow(World.dragStartX - World.dragOffsetX, World.dragStartY - World.dragOffsetY, isFreeCameraMap());
        }
        else {
            BaseScreen.view.follow(World.hoverTarget.x - Display2.screenWidth / 2, World.hoverTarget.y - (Display2.screenHeight / 3 << 1));
        }
        BaseScreen.view.update();
        // A dead target is dropped together with the centre command bound to it.
        if (World.target != null && World.target.isDead()) {
            World.target = null;
            this.centerCommand = null;
        }
        // The count is taken first and index 0 is always read, so sprites queued during this loop
        // wait for the next frame.
        for (int n3 = World.pendingActions.size(), n4 = 0; n4 < n3; ++n4) {
            final Sprite sprite3;
            if ((sprite3 = (Sprite)World.pendingActions.get(0)).start()) {
                // A started sprite takes the slot of the first finished sprite not yet removed, or
                // goes to the end.
                final int index = findInsertIndex(World.enemies);
                if (index == World.enemies.size()) {
                    World.enemies.add(sprite3);
                }
                else {
                    World.enemies.insert(sprite3, index);
                }
            }
            World.pendingActions.removeAt(0);
        }
        BarDraw.updatePad();
        BarDraw.updateNotices();
        BarDraw.updateTargets();
        BarDraw.updateChat();
        if (World.topLayer != null) {
            World.topLayer.update();
        }
        if (World.bottomLayer != null) {
            World.bottomLayer.animate();
        }
        for (int n5 = 0; n5 < World.colorFx.size(); ++n5) {
            final Bullet particle;
            ++(particle = (Bullet)World.colorFx.get(n5)).counter;
            if (particle.kind == 0) {
                // Stage changes at four sixths and five sixths of the lifetime in whole sixths:
                // lifetime 20 gives stage 1 at counter 12 and stage 2 at 15.
                if (particle.counter == particle.lifetime / 6 << 2) {
                    particle.stage = 1;
                }
                if (particle.counter == particle.lifetime / 6 * 5) {
                    particle.stage = 2;
                }
                // A particle goes once its lifetime is over while more than 20 exist, past one and
                // a half lifetimes (over 30 for lifetime 20), or at counter 100; n5 steps back
                // after the removal.
                if (particle.counter >= particle.lifetime && World.colorFx.size() > 20 || particle.counter > particle.lifetime + particle.lifetime / 2 || particle.counter >= 100) {
                    World.colorFx.remove(particle);
                    --n5;
                }
            }
        }
        for (int n6 = 0; n6 < World.projectiles.size(); ++n6) {
            final Fighter pathNode;
            (pathNode = (Fighter)World.projectiles.get(n6)).updateBullets();
            pathNode.updateSway();
        }
        // Release cached images at fixed points of the frame cycle.
        final int n7 = Game.tick % 2000;
        if (n7 == 0) {
            releaseResources(1);
        }
        if (n7 == 500) {
            releaseResources(2);
        }
        if (n7 == 1500) {
            releaseResources(3);
        }
        if (n7 == 1999) {
            releaseResources(4);
        }
    }
    
    private static boolean canSpawnEffect() {
        // Caps are 20 active sprites on low-memory devices and 100 otherwise. The addSprite
        // overloads skip this cap for the player's own effects.
        if ((Game.lowMemory && World.activeCount > 20) || World.activeCount > 100) {
            return false;
        }
        return true;
    }
    
    /**
     * Each group releases its image banks and, for groups 1 and 3, marks finished enemies or
     * effects removed so the next update drops them from their list; System.gc runs after every
     * call.
     */
    public static void releaseResources(final int n) {
        if (n == 0 || n == 1) {
            ImageBank.release(ImageBank.imagesBase, 60, false);
            ImageBank.release(ImageBank.imagesFrom1000, 60, false);
            ImageBank.release(ImageBank.imagesFrom2000, 60, false);
            for (int i = 0; i < World.enemies.size(); ++i) {
                final Sprite sprite;
                if ((sprite = (Sprite)World.enemies.get(i)).finished) {
                    sprite.removed = true;
                }
            }
        }
        else if (n == 0 || n == 2) {
            ImageBank.release(ImageBank.imagesFrom3000, 60, false);
            ImageBank.release(ImageBank.imagesFrom4000, 60, false);
            Sheet.release(Sheet.tiles, 120);
            ImageBank.release(ImageBank.imagesFrom5000, 60, false);
        }
        else if (n == 0 || n == 3) {
            ImageBank.release(ImageBank.imagesFrom6000, 60, false);
            ImageBank.release(ImageBank.imagesFrom6500, 60, false);
            ImageBank.release(ImageBank.imagesFrom7000, 60, false);
            ImageBank.release(ImageBank.imagesFrom8000, 60, false);
            for (int j = 0; j < World.effects.size(); ++j) {
                final Sprite sprite2;
                if ((sprite2 = (Sprite)World.effects.get(j)).finished) {
                    sprite2.removed = true;
                }
            }
        }
        else if (n == 0 || n == 4) {
            ImageBank.release(ImageBank.imagesFrom9000, 60, false);
            ImageBank.release(ImageBank.imagesFrom10000, 60, false);
            ImageBank.release(ImageBank.imagesFrom20000, 60, false);
            ImageBank.release(ImageBank.imagesFrom22000, 60, false);
        }
        System.gc();
    }
    
    /**
     * In mode 0 keys go to the hero. In observer mode the else-if chain takes one direction per
     * frame and moves the offset by 10 pixels.
     */
    public final void handleKeys() {
        if (World.mode == 0) {
            if (World.session != null) {
                World.session.handleKeys();
            }
        }
        else {
            boolean b = false;
            if (Game.isKeyPressed(0)) {
                World.dragOffsetX += 10;
                b = true;
            }
            else if (Game.isKeyPressed(2)) {
                World.dragOffsetX -= 10;
                b = true;
            }
            else if (Game.isKeyPressed(1)) {
                World.dragOffsetY += 10;
                b = true;
            }
            else if (Game.isKeyPressed(3)) {
                World.dragOffsetY -= 10;
                b = true;
            }
            if (b) {
                World.dragTimer = 40;
                // The first press only starts the drag: it copies the view position and zeroes the
                // offsets, so the 10 just added is lost.
                if (!World.paused) {
                    World.dragStartX = BaseScreen.view.x;
                    World.dragStartY = BaseScreen.view.y;
                    World.dragOffsetX = 0;
                    World.dragOffsetY = 0;
                    World.paused = true;
                }
                else {
                    // Keeps dragStart - dragOffset within 0 to maxX: with dragStartX 50 and offset
                    // 60 the position would be -10, so the offset becomes 50 and the position 0.
                    if (World.dragStartX - World.dragOffsetX <= 0) {
                        World.dragOffsetX = World.dragStartX;
                    }
                    if (World.dragStartX - World.dragOffsetX >= BaseScreen.view.maxX) {
                        World.dragOffsetX = World.dragStartX - BaseScreen.view.maxX;
                    }
                    if (World.dragStartY - World.dragOffsetY <= 0) {
                        World.dragOffsetY = World.dragStartY;
                    }
                    if (World.dragStartY - World.dragOffsetY >= BaseScreen.view.maxY) {
                        World.dragOffsetY = World.dragStartY - BaseScreen.view.maxY;
                    }
                }
            }
        }
        // The base key handling runs after the mode-specific handling.
        super.handleKeys();
    }
    
    public final void handlePointer() {
        // The base pointer handling runs first; then taps go to the runner scene when nothing is
        // loaded, or to the touch handler for the current mode on the play screen.
        super.handlePointer();
        if (!Audio.loaded) {
            if (Audio.mapType == 5) {
                RunnerScene.handleTap();
            }
            return;
        }
        if (Game.currentScreen == Game.playScreen) {
            if (World.mode == 0) {
                World.cameraRef.handleTouch();
            }
            else {
                World.cameraRef.handleObserverTouch();
            }
        }
    }
    
    /**
     * Shows a step of the guide: it is queued for BarDraw, and no step waits any more.
     */
    public static void sendEvent(final byte step) {
        World.pendingEvent = false;
        addControl(step, 0);
    }

    /**
     * Appended without a duplicate check; paint sorts it into depth order on the next frame.
     */
    public static void addActor(final Actor actor) {
        World.units.add(actor);
    }
    
    public static Shot createShot(final String s, final String s2) {
        return new LabelShot(s2);
    }
    
    /**
     * Marks every actor except the hero and kind-10 actors owned by the hero as removed; update
     * drops them after their removeDelay. Projectiles are cleared at once.
     */
    public static void clearEnemies() {
        for (int i = 0; i < World.units.size(); ++i) {
            final Actor actor;
            if ((actor = (Actor)World.units.get(i)) != World.session) {
                if (actor.kind != 10 || actor.ownerId != World.session.id) {
                    actor.removed = true;
                }
            }
        }
        World.projectiles.clear();
    }
    
    /**
     * Returns the first sprite that is finished but not yet removed, or the list size when there
     * is none; for [running, finished, running] it returns 1.
     */
    public static int findInsertIndex(final EntityList list) {
        final int size = list.size();
        for (int i = 0; i < list.size(); ++i) {
            final Sprite sprite;
            if ((sprite = (Sprite)list.get(i)).finished && !sprite.removed) {
                return i;
            }
        }
        return size;
    }
    
    /**
     * The addSprite overloads queue an Enemy in pendingActions; for actors other than the hero
     * they first check the active-sprite cap and drop the effect when it is reached.
     */
    public static void addSprite(final short n, final int n2, final int n3, final int n4, final int n5, final byte b, final Actor actor) {
        if (actor != World.session && !canSpawnEffect()) {
            return;
        }
        final Enemy effect = new Enemy(n, (byte)n2, n3, n4, n5, b, actor);
        World.pendingActions.add(effect);
    }
    
    public static void addSprite(final short n, final int n2, final int n3, final int n4, final byte b, final Actor actor) {
        if (actor != World.session && !canSpawnEffect()) {
            return;
        }
        final Enemy effect = new Enemy(n, (byte)n2, n3, n4, b, actor);
        World.pendingActions.add(effect);
    }
    
    public static void addSprite(final short n, final int n2, final int n3, final int n4, final int n5, final int n6, final byte b, final Actor actor) {
        if (actor != World.session && !canSpawnEffect()) {
            return;
        }
        final Enemy effect = new Enemy(n, (byte)0, n3, n4, n5, n6, b, actor);
        World.pendingActions.add(effect);
    }
    
    public static void addSprite(final short n, final int n2, final int n3, final int n4, final short n5, final byte b, final byte b2, final Actor actor) {
        if (actor != World.session && !canSpawnEffect()) {
            return;
        }
        final Enemy effect = new Enemy(n, (byte)n2, n3, n4, n5, b, b2, actor, 0);
        World.pendingActions.add(effect);
    }
    
    public static void addSprite(final short n, final int n2, final int n3, final int n4, final short n5, final byte b, final byte b2, final Actor actor, final int n6) {
        if (actor != World.session && !canSpawnEffect()) {
            return;
        }
        final Enemy effect = new Enemy(n, (byte)0, n3, n4, n5, b, b2, actor, n6);
        World.pendingActions.add(effect);
    }
    
    /**
     * Skill effects are queued without the cap check.
     */
    public static void addSkillEffect(final SlotItem objectId, final Actor actor, final EntityList list) {
        final BossStage effect = new BossStage(objectId.classId, 0, actor, list);
        World.pendingActions.add(effect);
    }
    
    public static void addSkillEffect(final SlotItem objectId, final Actor actor) {
        final BossStage effect = new BossStage(objectId, actor, objectId.x, objectId.y, objectId.points);
        World.pendingActions.add(effect);
    }
    
    /**
     * Floating texts go straight into effects, reusing a finished slot, with no cap and no start
     * step.
     */
    public static void addFloatingText(final String s, final int n, final int n2, final byte b) {
        final FloatingText text = new FloatingText(s, n, n2, b);
        int slot;
        if ((slot = findInsertIndex(World.effects)) == World.effects.size()) {
            World.effects.add(text);
            return;
        }
        World.effects.insert(text, slot);
    }
    
    public static void addFloatingText(final String s, final int n, final int n2, final byte b, final Animation animation, final int n3) {
        final FloatingText text = new FloatingText(s, n, n2, b, animation, n3);
        int slot;
        if ((slot = findInsertIndex(World.effects)) == World.effects.size()) {
            World.effects.add(text);
            return;
        }
        World.effects.insert(text, slot);
    }
    
    /**
     * Converts the number to text and uses the animated string overload.
     */
    public static void addFloatingText(final int n, final int n2, final int n3, final byte b, final Animation animation, final int n4) {
        addFloatingText(String.valueOf(n), n2, n3, b, animation, n4);
    }
    
    public static void addFloatingText(final int n, final int n2, final int n3, final byte b) {
        final FloatingText text = new FloatingText(n, n2, n3, b);
        int slot;
        if ((slot = findInsertIndex(World.effects)) == World.effects.size()) {
            World.effects.add(text);
            return;
        }
        World.effects.insert(text, slot);
    }
    
    /**
     * Returns the sprite without queuing it and without the cap check; the caller has to add it to
     * a list.
     */
    public static Sprite createEffect(final short n, final int n2, final int n3, final int n4, final byte b, final Actor actor) {
        return new Enemy(n, (byte)0, n3, n4, b, null);
    }
    
    public static Sprite createEffect(final short n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        return new Enemy(n, (byte)0, n3, n4, n5, n6, (byte)0, null);
    }
    
    /**
     * Always resets the drag state. Entering observer mode also clears hoverTarget, installs the
     * observe and stop-observing commands and points the camera at the hero; mode 0 leaves the
     * commands as they are.
     */
    public final void setMode(final byte mode) {
        World.mode = mode;
        World.paused = false;
        World.dragOffsetX = 0;
        World.dragOffsetY = 0;
        if (World.mode != 0) {
            World.menuOpen = true;
            World.hoverTarget = null;
            this.centerCommand = null;
            this.rightCommand = this.observeButton;
            this.leftCommand = this.stopObserveButton;
            BaseScreen.view.follow(World.session.x - Display2.screenWidth / 2, World.session.y - (Display2.screenHeight / 3 << 1));
            // The drag starts from where the camera is heading, so the first scroll begins from
            // the hero's framing.
            World.dragStartX = BaseScreen.view.targetX;
            World.dragStartY = BaseScreen.view.targetY;
        }
    }
    
    /**
     * Sets cameraLocked, not World.paused; with true, update stops moving the camera in mode 0.
     */
    public static void setPaused(final boolean locked) {
        World.cameraLocked = locked;
    }

    /**
     * Gives the player back the control of the hero (and the camera following it), or takes it.
     */
    public static void setPlayerControl(final boolean on) {
        World.cameraLocked = !on;
    }
    
    public static void addParticle(final byte b1, final int n2, final int n3, final int n4, final byte b) {
        // No particles on low-memory devices or once more than 100 exist.
        if (Game.lowMemory || World.colorFx.size() > 100) {
            return;
        }
        final Bullet particle;
        (particle = new Bullet(n2 + MathUtil.signed(2), n3 + MathUtil.signed(2))).kind = 0;
        particle.variant = b % 2;
        // Below 50 particles the lifetime is 15 to 25 frames; at 50 or more it is 8 to 15, so a
        // crowded list drains faster.
        if (World.colorFx.size() < 50) {
            particle.lifetime = MathUtil.range(15, 25);
        }
        else {
            particle.lifetime = MathUtil.range(8, 15);
        }
        particle.color = n4;
        World.colorFx.add(particle);
    }
    
    public static void addControl(final int n, final int n2) {
        final Controls control = new Controls(n, n2);
        World.touchControls.add(control);
    }
    
    public static void addFriend(final String s) {
        Network.getInstance().sendAddFriend(s);
    }
    
    /**
     * Opens the conversation, adds an entry for it with Message.addMessage, then shows the chat
     * screen over the play screen.
     */
    public static void openChatWith(final String s) {
        Game.chatScreen.openConversation(s, "", "", (byte)0, true);
        Message.addMessage(-1, (byte)2, s, "", 0);
        Game.chatScreen.open(Game.playScreen);
    }
    
    /**
     * Category 0 is effects, 1 the HUD and 2 the bubbles; hideAll hides all three, and any other
     * category is hidden only under hideAll.
     */
    public static boolean isHidden(final byte b) {
        if (World.hideAll) {
            return true;
        }
        if (b == 0 && !World.showEffects) {
            return true;
        }
        if (b == 1 && !World.showHud) {
            return true;
        }
        if (b == 2 && !World.showBubbles) {
            return true;
        }
        return false;
    }
    
    /**
     * Maps 100 and 101 pass true to the view's follow call when the camera is dragged.
     */
    private static boolean isFreeCameraMap() {
        if (Game.map.mapId != 100 && Game.map.mapId != 101) {
            return false;
        }
        return true;
    }
    
    /**
     * Calls BaseScreen's paintTouchButtons; paint uses it in observer mode on touch screens.
     */
    private void paintTouchButtonsBase(final Canvas painter) {
        super.paintTouchButtons(painter);
    }
}
