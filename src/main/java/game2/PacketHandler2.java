/*
 * Routes each incoming packet to one handler chosen by its command code, and offers two small menu
 * helpers. The single shared instance is created lazily by getInstance. Handlers are either static
 * PacketHandler methods or instance methods on Game.packetHandler, and a few codes call a handler
 * that takes no packet. The main-menu helper builds a back/exit command group that depends on the
 * current screen, and does nothing while the game is busy.
 */
package game2;

import game2.com.silvershield.onepiece.Group;

final public class PacketHandler2 extends MenuHandler implements PacketListener {

    public static PacketHandler2 instance;
    private MessageQueue queue = new MessageQueue();

    static {
        Static.regClass(90);
        cinitclone();
    }

    /**
     * Creates the instance on the first call; later calls return that same object until instance
     * is reassigned.
     */
    public static PacketHandler2 getInstance() {
        if (instance == null) {
            instance = new PacketHandler2();
        }
        return instance;
    }

    /**
     * Shows the lobby prompt only when the current screen is not already the lobby screen;
     * otherwise nothing happens.
     */
    public final void openLobby() {
        if (Game.currentScreen != Game.lobbyScreen) {
            Game.showAlert(Strings.lobbyPrompt);
        }
    }

    /**
     * No menu opens while Game.busy is set. The back command is left out on the login and select
     * screens, while exit is always offered, so the menu has one or two entries.
     */
    public final void openMainMenu() {
        if (!Game.busy) {
            Group group = new Group();
            if (!(Game.currentScreen == Game.loginScreen || Game.currentScreen == Game.selectScreen)) {
                group.add(Game.ui.backCommand);
            }
            group.add(Game.ui.exitCommand);
            Game.showMenu(Strings.menuTitle, group, false);
        }
    }

    /**
     * Every case returns right after its handler, so one packet reaches exactly one handler. Codes
     * with no case, such as -1, 8, 34 or 43, fall to the default branch and reach no handler.
     */
    public final void dispatchPacket(Packet packet) {
        switch (packet.command) {
            // Negative codes are listed from -104 upward; gaps such as -102, -76, -68 and -65 have
            // no case.
            case -104:
                PacketHandler.handleServerNotice(packet);
                return;
            case -103:
                PacketHandler.handleDialogOpen2(packet);
                return;
            // Codes -101 and -51 both route to handleRoom on the Game.packetHandler instance, so
            // either code is treated the same.
            case -101:
                Game.packetHandler.handleRoom(packet);
                return;
            case -100:
                PacketHandler.readPayload(packet);
                return;
            // Cases routed through Game.packetHandler rely on that field being set when the packet
            // arrives; static PacketHandler calls need no instance.
            case -83:
                Game.packetHandler.handleDisconnect(packet);
                return;
            case -82:
                PacketHandler.handleShopStock(packet);
                return;
            case -81:
                PacketHandler.handleMenuOptions(packet);
                return;
            case -80:
                PacketHandler.handleObjectState(packet);
                return;
            case -79:
                PacketHandler.handleBuffUpdate(packet);
                return;
            case -78:
                PacketHandler.readPartyList(packet);
                return;
            case -77:
                Game.packetHandler.handleObjectChange(packet);
                return;
            case -75:
                PacketHandler.handleWorldInfo(packet);
                return;
            case -74:
                PacketHandler.handleQuestUpdate(packet);
                return;
            case -73:
                PacketHandler.handleChannelUpdate(packet);
                return;
            case -72:
                PacketHandler.handleResourceLoad(packet);
                return;
            case -71:
                PacketHandler.handleObjectUpdate(packet);
                return;
            case -70:
                PacketHandler.handleCameraPosition(packet);
                return;
            case -69:
                PacketHandler.handleServerMessage(packet);
                return;
            case -67:
                PacketHandler.handleSession(packet);
                return;
            case -66:
                PacketHandler.handleExperience(packet);
                return;
            case -64:
                PacketHandler.handleNotice(packet);
                return;
            case -63:
                PacketHandler.handleDialogPacket(packet);
                return;
            case -62:
                PacketHandler.handleAbilityUpdate(packet);
                return;
            case -61:
                PacketHandler.handleCounterUpdate(packet);
                return;
            case -60:
                PacketHandler.handleEventBroadcast(packet);
                return;
            case -59:
                PacketHandler.handleLoginSaved(packet);
                return;
            case -58:
                PacketHandler.handleMenuOptions2(packet);
                return;
            case -57:
                PacketHandler.saveCredentials(packet);
                return;
            case -56:
                PacketHandler.handleTileUpdate(packet);
                return;
            case -55:
                PacketHandler.handleBattleStart(packet);
                return;
            case -54:
                Game.packetHandler.handleGameEnter(packet);
                return;
            case -53:
                PacketHandler.handleLoginResult(packet);
                return;
            case -52:
                Game.packetHandler.handleObjectAttribute(packet);
                return;
            case -51:
                Game.packetHandler.handleRoom(packet);
                return;
            case -50:
                Game.packetHandler.handleCorrectPosition(packet);
                return;
            case -49:
                Game.packetHandler.handleResourcePack(packet);
                return;
            case -48:
                Game.packetHandler.handleActionPiece(packet);
                return;
            case -47:
                PacketHandler.handleWeatherChange(packet);
                return;
            case -45:
                PacketHandler.handleExpUpdate(packet);
                return;
            case -44:
                PacketHandler.handleBlob(packet);
                return;
            case -42:
                Game.packetHandler.handleMovement(packet);
                return;
            case -41:
                PacketHandler.handleMessage(packet);
                return;
            // Code -40 starts loading without handing the packet to its handler.
            case -40:
                PacketHandler.startLoading();
                return;
            case -39:
                PacketHandler.handleDataTransfer(packet);
                return;
            case -37:
                PacketHandler.handleItemDuration(packet);
                return;
            case -35:
                PacketHandler.handleSystemMessage(packet);
                return;
            case -34:
                PacketHandler.handleDropUpdate(packet);
                return;
            case -33:
                PacketHandler.applyDataBlob(packet);
                return;
            case -32:
                Game.packetHandler.handleEncrypt(packet);
                return;
            case -31:
                PacketHandler.handleSocialEntry(packet);
                return;
            // Codes -30, -29 and -28 form a run of party handlers, all on the Game.packetHandler
            // instance.
            case -30:
                Game.packetHandler.handlePartyLeader(packet);
                return;
            case -29:
                Game.packetHandler.handlePartyJoin(packet);
                return;
            case -28:
                Game.packetHandler.handlePartyLeave(packet);
                return;
            case -26:
                PacketHandler.handleMapChange(packet);
                return;
            case -25:
                PacketHandler.applyItemList(packet);
                return;
            case -24:
                PacketHandler.applyPlayerMove(packet);
                return;
            case -23:
                Game.packetHandler.handleSaveState(packet);
                return;
            case -20:
                Game.packetHandler.handleAutoFlags(packet);
                return;
            case -19:
                Game.packetHandler.handleExpire(packet);
                return;
            case -15:
                Game.packetHandler.handleCancel(packet);
                return;
            case -13:
                PacketHandler.removeUnit(packet);
                return;
            // Code -13 goes to a static method, while -12, -11 and -10 go to the instance handler.
            case -12:
                Game.packetHandler.handleDeactivate(packet);
                return;
            case -11:
                Game.packetHandler.handleQuestion(packet);
                return;
            case -10:
                Game.packetHandler.handleMovingAttack(packet);
                return;
            case -7:
                Game.packetHandler.handleNoChance(packet);
                return;
            case -6:
                PacketHandler.handleLoadData(packet);
                return;
            case -5:
                Game.packetHandler.handleStatues(packet);
                return;
            case -4:
                PacketHandler.handleForcedMove(packet);
                return;
            // Code -2 calls sendHeartbeat and, like -40 and 30, does not pass the packet on.
            case -2:
                PacketHandler.sendHeartbeat();
                return;
            // Code 0 is the first non-negative case; from 1 to 45 most codes route to static
            // PacketHandler methods, and 8, 34 and 43 have no case.
            case 0:
                Game.packetHandler.handleStart(packet);
                return;
            case 1:
                PacketHandler.handleObjectInfo(packet);
                return;
            case 2:
                PacketHandler.handleObjectUpdate2(packet);
                return;
            case 3:
                PacketHandler.handleObjectMove(packet);
                return;
            case 4:
                PacketHandler.handleObjectSpawn(packet);
                return;
            case 5:
                PacketHandler.handleObjectRemove(packet);
                return;
            case 6:
                PacketHandler.handleObjectStat(packet);
                return;
            case 7:
                PacketHandler.handleObjectHit(packet);
                return;
            case 9:
                PacketHandler.handleTimeSync(packet);
                return;
            case 10:
                PacketHandler.handleXpGain(packet);
                return;
            case 11:
                PacketHandler.spawnDrops(packet);
                return;
            case 12:
                PacketHandler.handleEntityAction2(packet);
                return;
            case 13:
                PacketHandler.handleEntityDeath(packet);
                return;
            case 14:
                PacketHandler.setEntityState(packet);
                return;
            case 15:
                PacketHandler.loadShortTable(packet);
                return;
            case 16:
                PacketHandler.loadItemDefinitions(packet);
                return;
            case 17:
                PacketHandler.applyChatBubble(packet);
                return;
            case 18:
                PacketHandler.handleChannelMessage(packet);
                return;
            case 19:
                Game.packetHandler.handleListUpdate(packet);
                return;
            case 20:
                PacketHandler.handleItemEffects(packet);
                return;
            case 21:
                PacketHandler.handleCharStats(packet);
                return;
            case 22:
                PacketHandler.handleEquipSlots(packet);
                return;
            case 23:
                PacketHandler.handleZoneData(packet);
                return;
            case 24:
                PacketHandler.handleItemRemove(packet);
                return;
            case 25:
                PacketHandler.handleBattleStatus(packet);
                return;
            case 26:
                PacketHandler.handleObjectUse(packet);
                return;
            case 27:
                PacketHandler.handleSkillUse(packet);
                return;
            case 28:
                PacketHandler.handleHpChange(packet);
                return;
            case 29:
                PacketHandler.handleMonsterList(packet);
                return;
            // Code 30 refreshes the HUD without passing the packet.
            case 30:
                PacketHandler.refreshHud();
                return;
            case 31:
                PacketHandler.handleNameUpdate(packet);
                return;
            case 32:
                PacketHandler.handleInventory(packet);
                return;
            case 33:
                PacketHandler.applyEntityStatus(packet);
                return;
            case 35:
                Game.packetHandler.handleRankUpdate(packet);
                return;
            case 36:
                PacketHandler.handleStatusFlag(packet);
                return;
            case 37:
                PacketHandler.handleQuestList(packet);
                return;
            case 38:
                PacketHandler.handleNpcChoices(packet);
                return;
            case 39:
                PacketHandler.handleMonsterAction(packet);
                return;
            case 40:
                PacketHandler.handleChatChannel(packet);
                return;
            case 41:
                PacketHandler.handleObjectFlag(packet);
                return;
            case 42:
                PacketHandler.handleObjectPosition(packet);
                return;
            case 44:
                Game.packetHandler.handleEventData(packet);
                return;
            case 45:
                PacketHandler.handleItemSlot(packet);
                return;
            // Reached by any code without a case; no handler runs for it.
            default:
                new StringBuffer(">>>>>>>>client k co cmd=").append(packet.command).toString();
        }
    }

    /**
     * Nothing to reset; the static initializer calls this after registering the class.
     */
    public static void cinitclone() {
    }

}
