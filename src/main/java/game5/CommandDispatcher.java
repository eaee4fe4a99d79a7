/*
 * Routes each incoming Packet to a handler chosen by the packet's numeric id, and offers two
 * helpers that switch the client to the lobby or to a menu screen. dispatch is a single switch in
 * which every handled id calls exactly one handler, most with the packet passed on, either a
 * static PacketHandler method or a method on the GameClient.gameHandler instance, and then
 * returns. The dispatcher is reached through getInstance, which creates one shared instance on
 * first use. All screen state it reads, such as the current screen and the menu lock, lives in
 * static fields of GameClient.
 */
package game5;

import e.com.silvershield.onepiece.ElementList;

/**
 * Of the methods here, only dispatch reads packets; openLobby and openShop change screens and
 * nothing else.
 */
public final class CommandDispatcher extends BaseDispatcher implements Listener {

    /**
     * Each dispatcher gets its own buffer when it is constructed, so with getInstance in use there
     * is one buffer for the shared dispatcher.
     */
    private ChatBuffer chatBuffer = new ChatBuffer();
    /**
     * Public and static, so it can be read or replaced directly; getInstance fills it only while
     * it is still null.
     */
    public static CommandDispatcher instance;

    static {
        // Runs once, when the class is first initialised: registration through Static.regClass
        // happens before cinitclone, the same order MapScene and SaveSlot use.
        Static.regClass(90);
        cinitclone();
    }

    /**
     * Creates the dispatcher on the first call and returns that same object on every later call,
     * unless the public field has been replaced in between.
     */
    public static CommandDispatcher getInstance() {
        if (instance == null) {
            instance = new CommandDispatcher();
        }

        return instance;
    }

    /**
     * The body is empty here, so the call from the static initializer has no effect, and calling
     * it again changes nothing.
     */
    public static void cinitclone() {
    }

    /**
     * Screens are compared by reference, so switchTo is called only when the lobby screen object
     * is not already current; calling this again while in the lobby does nothing.
     */
    public final void openLobby() {
        if (GameClient.currentScreen != GameClient.lobbyScreen) {
            GameClient.switchTo(Strings.lobbyTitle);
        }
    }

    /**
     * Builds a new item list for the menu screen on each call, and does nothing at all while
     * GameClient.menuLocked is true.
     */
    public final void openShop() {
        if (!GameClient.menuLocked) {
            ElementList items = new ElementList();
            // The top bar is left out on the login and loading screens, so from those screens the
            // menu shows only the panel; from any other screen it shows the top bar first and then
            // the panel.
            if (GameClient.currentScreen != GameClient.loginScreen && GameClient.currentScreen != GameClient.loadingScreen) {
                items.add(GameClient.gameView.topBar);
            }

            items.add(GameClient.gameView.panel);
            GameClient.switchTo(Strings.menuTitle, items, false);
        }
    }

    /**
     * The switch matches by value, so the order of the case labels has no effect on which handler
     * runs and a new id can be placed anywhere; Java rejects a duplicate label at compile time.
     * Ids that have no label, such as 8, 34 or -102, reach default and call no handler. Each
     * handled case returns directly, so nothing after the switch runs for those ids.
     */
    public final void dispatch(Packet m) {
        switch (m.id) {
            // Worked case: a packet whose id is -104 matches here and goes to
            // PacketHandler.handleEventNotice whole, and dispatch returns without reading anything
            // itself; parsing the payload is left entirely to the handler.
            case -104:
                PacketHandler.handleEventNotice(m);
                return;
            case -103:
                PacketHandler.handleRewardInfo(m);
                return;
            // Two labels share one handler: ids -101 and -51 both reach onCloseChannel with the
            // packet unchanged, so that handler can tell them apart only through m.id.
            case -101:
            case -51:
                GameClient.gameHandler.onCloseChannel(m);
                return;
            case -100:
                PacketHandler.storeRawData(m);
                return;
            case -83:
                // This and the other gameHandler cases read the static GameClient.gameHandler at
                // dispatch time, so they reach whatever object the field holds at that moment; if
                // it is null, these ids throw NullPointerException, while ids routed to
                // PacketHandler are unaffected.
                GameClient.gameHandler.onUnitSpawn(m);
                return;
            case -82:
                PacketHandler.handleRankList(m);
                return;
            case -81:
                PacketHandler.handleServerMessage(m);
                return;
            case -80:
                PacketHandler.handleMonsterSpawn(m);
                return;
            case -79:
                PacketHandler.handleBuffUpdate(m);
                return;
            case -78:
                PacketHandler.readSkillList(m);
                return;
            case -77:
                GameClient.gameHandler.onGroupUpdate(m);
                return;
            case -75:
                PacketHandler.setLevelData(m);
                return;
            case -74:
                PacketHandler.handleQuestList(m);
                return;
            case -73:
                PacketHandler.handleChatChannel(m);
                return;
            case -72:
                PacketHandler.loadResources(m);
                return;
            case -71:
                PacketHandler.updateEntity(m);
                return;
            case -70:
                PacketHandler.setOffset(m);
                return;
            case -69:
                PacketHandler.handleJoin(m);
                return;
            case -67:
                PacketHandler.handleRoomUpdate(m);
                return;
            case -66:
                PacketHandler.loadCounters(m);
                return;
            case -64:
                PacketHandler.showNotice(m);
                return;
            case -63:
                PacketHandler.handleStatusUpdate(m);
                return;
            case -62:
                PacketHandler.handleShortArrayUpdate(m);
                return;
            case -61:
                PacketHandler.handleCounterUpdate(m);
                return;
            case -60:
                PacketHandler.notifyPanels(m);
                return;
            case -59:
                PacketHandler.handleLoginSuccess(m);
                return;
            case -58:
                PacketHandler.handleStringList(m);
                return;
            case -57:
                PacketHandler.saveLoginCredentials(m);
                return;
            case -56:
                PacketHandler.handleEntityList(m);
                return;
            case -55:
                PacketHandler.handleGameStart(m);
                return;
            case -54:
                GameClient.gameHandler.onStatusChange(m);
                return;
            case -53:
                PacketHandler.handleServerNotice(m);
                return;
            case -52:
                GameClient.gameHandler.onSceneReset(m);
                return;
            case -50:
                GameClient.gameHandler.onBuffApply(m);
                return;
            case -49:
                GameClient.gameHandler.onBuffRemove(m);
                return;
            case -48:
                GameClient.gameHandler.onQuestUpdate(m);
                return;
            case -47:
                PacketHandler.receiveWeather(m);
                return;
            case -45:
                PacketHandler.receiveGold(m);
                return;
            case -44:
                PacketHandler.receiveCompressedData(m);
                return;
            case -42:
                GameClient.gameHandler.onInventoryChange(m);
                return;
            case -41:
                PacketHandler.receiveMessage(m);
                return;
            // startLoading takes no arguments, so for id -40 the packet only selects the action
            // and its contents are never read; the same holds for -2 and 30 below.
            case -40:
                PacketHandler.startLoading();
                return;
            case -39:
                PacketHandler.receiveAvailableList(m);
                return;
            case -37:
                PacketHandler.receiveItemTimer(m);
                return;
            case -35:
                PacketHandler.receiveNotice(m);
                return;
            case -34:
                PacketHandler.readBlock(m);
                return;
            case -33:
                PacketHandler.onRawDataUpdate(m);
                return;
            case -32:
                GameClient.gameHandler.onMoveResult(m);
                return;
            case -31:
                PacketHandler.onDialogOpen(m);
                return;
            case -30:
                GameClient.gameHandler.onHpChange(m);
                return;
            case -29:
                GameClient.gameHandler.onMpChange(m);
                return;
            case -28:
                GameClient.gameHandler.onDeathNotice(m);
                return;
            case -26:
                PacketHandler.receiveByteData(m);
                return;
            case -25:
                PacketHandler.onItemListUpdate(m);
                return;
            case -24:
                PacketHandler.onEntityStatus(m);
                return;
            case -23:
                GameClient.gameHandler.onPlayerJoin(m);
                return;
            case -20:
                GameClient.gameHandler.onPlayerLeave(m);
                return;
            case -19:
                GameClient.gameHandler.onPartyUpdate(m);
                return;
            case -15:
                GameClient.gameHandler.onEffectStart(m);
                return;
            case -13:
                PacketHandler.readMapHeader(m);
                return;
            case -12:
                GameClient.gameHandler.onTimerTick(m);
                return;
            case -11:
                GameClient.gameHandler.onCameraMove(m);
                return;
            case -10:
                GameClient.gameHandler.onPortalEnter(m);
                return;
            case -7:
                GameClient.gameHandler.onAudioChange(m);
                return;
            case -6:
                PacketHandler.loadDataFiles(m);
                return;
            case -5:
                GameClient.gameHandler.onMapTransition(m);
                return;
            case -4:
                PacketHandler.readObjectList(m);
                return;
            case -2:
                PacketHandler.triggerAction();
                return;
            // The non-negative ids start here and are matched the same way as the negative ones,
            // with 8, 34 and 43 left without a case.
            case 0:
                GameClient.gameHandler.onSceneStart(m);
                return;
            case 1:
                PacketHandler.readEffects(m);
                return;
            case 2:
                PacketHandler.readObjectDrops(m);
                return;
            case 3:
                PacketHandler.readEntityAction(m);
                return;
            case 4:
                PacketHandler.readObjectUpdate(m);
                return;
            case 5:
                PacketHandler.readObjectRemove(m);
                return;
            case 6:
                PacketHandler.readObjectStats(m);
                return;
            case 7:
                PacketHandler.readObjectDie(m);
                return;
            case 9:
                PacketHandler.readTimeOffset(m);
                return;
            case 10:
                PacketHandler.readXpGain(m);
                return;
            case 11:
                PacketHandler.spawnDrops(m);
                return;
            case 12:
                PacketHandler.handleAttack(m);
                return;
            case 13:
                PacketHandler.markDead(m);
                return;
            case 14:
                PacketHandler.applyItemState(m);
                return;
            case 15:
                PacketHandler.loadShortArray(m);
                return;
            case 16:
                PacketHandler.createEntities(m);
                return;
            case 17:
                PacketHandler.onSpeechBubble(m);
                return;
            case 18:
                PacketHandler.onChannelMessage(m);
                return;
            case 19:
                GameClient.gameHandler.onTradeUpdate(m);
                return;
            case 20:
                PacketHandler.receiveBattleAction(m);
                return;
            case 21:
                PacketHandler.receivePlayerStats(m);
                return;
            case 22:
                PacketHandler.receiveItemSlots(m);
                return;
            case 23:
                PacketHandler.receiveBlockData(m);
                return;
            case 24:
                PacketHandler.receiveRemoveEntity(m);
                return;
            case 25:
                PacketHandler.receiveProgressMessage(m);
                return;
            case 26:
                PacketHandler.receiveAttack(m);
                return;
            case 27:
                PacketHandler.receiveSkillEffect(m);
                return;
            case 28:
                PacketHandler.receiveHpUpdate(m);
                return;
            case 29:
                PacketHandler.receiveUnlockList(m);
                return;
            case 30:
                PacketHandler.autoSave();
                return;
            case 31:
                PacketHandler.handleStatusText(m);
                return;
            case 32:
                PacketHandler.loadItems(m);
                return;
            case 33:
                PacketHandler.applyEffect(m);
                return;
            case 35:
                GameClient.gameHandler.onWeatherChange(m);
                return;
            case 36:
                PacketHandler.handleAnnounce(m);
                return;
            case 37:
                PacketHandler.handleItemUpdate(m);
                return;
            case 38:
                PacketHandler.handleQuestProgress(m);
                return;
            case 39:
                PacketHandler.handleEffectUpdate(m);
                return;
            case 40:
                PacketHandler.handleDialogOpen(m);
                return;
            case 41:
                PacketHandler.handleExpUpdate(m);
                return;
            case 42:
                PacketHandler.handleEquipChange(m);
                return;
            // Ids 44 and 45 are the highest that are handled; any larger id, such as 46, falls
            // through to default.
            case 44:
                GameClient.gameHandler.onStoreOpen(m);
                return;
            case 45:
                PacketHandler.handleSlotUpdate(m);
                return;
            default:
                (new StringBuffer(">>>>>>>>client k co cmd=")).append(m.id).toString();
        }
    }

}
