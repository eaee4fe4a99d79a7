/*
 * Receives packets and routes each one by its command code to a single handler, either a static
 * PacketHandler method or a method on App.messageHandler. One shared instance is created lazily by
 * getInstance; loading the class calls Static.regClass(90) and then cinitclone. openMainScreen and
 * openLoginScreen show a not-ready message or a disconnect dialog depending on App.currentScreen
 * and App.closing. Each handled case returns right after its one call, so no packet reaches two
 * handlers, and codes without a case fall to default.
 */
package game4;

import d.com.silvershield.onepiece.EntityList;

public final class PacketHandler2 extends BaseHandler implements PacketListener {
    private Session session = new Session();
    /**
     * Shared instance returned by getInstance; stays null until the first call.
     */
    public static PacketHandler2 instance;

    static {
        Static.regClass(90);
        cinitclone();
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static PacketHandler2 getInstance() {
        if (instance == null) {
            instance = new PacketHandler2();
        }

        return instance;
    }

    /**
     * Shows Text.notReadyMessage only when the main screen is not current; on the main screen it
     * does nothing.
     */
    public final void openMainScreen() {
        if (App.currentScreen != App.mainScreen) {
            App.showMessage(Text.notReadyMessage);
        }
    }

    /**
     * While App.closing is set nothing is shown. Otherwise the disconnect dialog offers back and
     * ok, except on the login or server screen where only ok is offered; back is added first so it
     * comes before ok.
     */
    public final void openLoginScreen() {
        if (!App.closing) {
            EntityList options = new EntityList();
            if (App.currentScreen != App.loginScreen && App.currentScreen != App.serverScreen) {
                options.add(App.commands.backCommand);
            }

            options.add(App.commands.okCommand);
            App.showDialog(Text.disconnectedMessage, options, false);
        }
    }

    /**
     * Switches on msg.command and makes one call per handled code. Labels are ordered by value
     * only; handling is split between static PacketHandler methods and App.messageHandler methods,
     * so a change to one command's handling goes into whichever of the two its case names.
     */
    public final void handlePacket(Packet msg) {
        switch (msg.command) {
            // Negative codes run from -104 to -2; gaps such as -102, -76 and -3 have no case and
            // reach default.
            case -104:
                PacketHandler.readUnitStats(msg);
                return;
            case -103:
                PacketHandler.readMenuOpen(msg);
                return;
            // -101 and -51 share one label, so both go to onCommandMinus101.
            case -101:
            case -51:
                App.messageHandler.onCommandMinus101(msg);
                return;
            case -100:
                PacketHandler.storeBlob(msg);
                return;
            case -83:
                App.messageHandler.onCommandMinus83(msg);
                return;
            case -82:
                PacketHandler.readRankList(msg);
                return;
            case -81:
                PacketHandler.readStringTable(msg);
                return;
            case -80:
                PacketHandler.readObjectUpdate(msg);
                return;
            case -79:
                PacketHandler.readTimerList(msg);
                return;
            case -78:
                PacketHandler.readClassList(msg);
                return;
            case -77:
                App.messageHandler.onCommandMinus77(msg);
                return;
            case -75:
                PacketHandler.updateTimers(msg);
                return;
            case -74:
                PacketHandler.handleQuestList(msg);
                return;
            case -73:
                PacketHandler.handleShopUpdate(msg);
                return;
            case -72:
                PacketHandler.handleResourceLoad(msg);
                return;
            case -71:
                PacketHandler.applyUnitUpdate(msg);
                return;
            case -70:
                PacketHandler.setPosition(msg);
                return;
            case -69:
                PacketHandler.displayChatMessage(msg);
                return;
            case -67:
                PacketHandler.handleBattleUpdate(msg);
                return;
            case -66:
                PacketHandler.updateCounters(msg);
                return;
            case -64:
                PacketHandler.showMessage(msg);
                return;
            case -63:
                PacketHandler.handleQuestUpdate(msg);
                return;
            case -62:
                PacketHandler.setSkillCooldowns(msg);
                return;
            case -61:
                PacketHandler.handleCounterUpdate(msg);
                return;
            case -60:
                PacketHandler.onSlotUpdate(msg);
                return;
            case -59:
                PacketHandler.showLoginInfo(msg);
                return;
            case -58:
                PacketHandler.setTextOptions(msg);
                return;
            case -57:
                PacketHandler.saveCredentials(msg);
                return;
            case -56:
                PacketHandler.handleTileList(msg);
                return;
            case -55:
                PacketHandler.handleBattleState(msg);
                return;
            case -54:
                App.messageHandler.onCommandMinus54(msg);
                return;
            case -53:
                PacketHandler.handleServerNotice(msg);
                return;
            case -52:
                App.messageHandler.onCommandMinus52(msg);
                return;
            case -50:
                App.messageHandler.onCommandMinus50(msg);
                return;
            case -49:
                App.messageHandler.onCommandMinus49(msg);
                return;
            case -48:
                App.messageHandler.onCommandMinus48(msg);
                return;
            case -47:
                PacketHandler.handleWeather(msg);
                return;
            case -45:
                PacketHandler.handleExpUpdate(msg);
                return;
            case -44:
                PacketHandler.handleCompressedData(msg);
                return;
            case -42:
                App.messageHandler.onCommandMinus42(msg);
                return;
            case -41:
                PacketHandler.handleServerText(msg);
                return;
            case -40:
                // -40 calls handleStartup without passing msg, so the packet's contents are not
                // read here.
                PacketHandler.handleStartup();
                return;
            case -39:
                PacketHandler.handleFileTransfer(msg);
                return;
            case -37:
                PacketHandler.handleBuffUpdate(msg);
                return;
            case -35:
                PacketHandler.handleSystemMessage(msg);
                return;
            case -34:
                PacketHandler.handleInfoPacket(msg);
                return;
            case -33:
                PacketHandler.handleRawPayload(msg);
                return;
            case -32:
                App.messageHandler.onCommandMinus32(msg);
                return;
            case -31:
                PacketHandler.handleMailMessage(msg);
                return;
            case -30:
                App.messageHandler.onCommandMinus30(msg);
                return;
            case -29:
                App.messageHandler.onCommandMinus29(msg);
                return;
            case -28:
                App.messageHandler.onCommandMinus28(msg);
                return;
            case -26:
                PacketHandler.handleMapChange(msg);
                return;
            case -25:
                PacketHandler.handleListUpdate(msg);
                return;
            case -24:
                PacketHandler.handleEffectUpdate(msg);
                return;
            case -23:
                App.messageHandler.onCommandMinus23(msg);
                return;
            case -20:
                App.messageHandler.onCommandMinus20(msg);
                return;
            case -19:
                App.messageHandler.onCommandMinus19(msg);
                return;
            case -15:
                App.messageHandler.onCommandMinus15(msg);
                return;
            case -13:
                PacketHandler.removeUnit(msg);
                return;
            case -12:
                App.messageHandler.onCommandMinus12(msg);
                return;
            case -11:
                App.messageHandler.onCommandMinus11(msg);
                return;
            case -10:
                App.messageHandler.onCommandMinus10(msg);
                return;
            case -7:
                App.messageHandler.onCommandMinus7(msg);
                return;
            case -6:
                PacketHandler.handleDataLoad(msg);
                return;
            case -5:
                App.messageHandler.onCommandMinus5(msg);
                return;
            case -4:
                PacketHandler.readEntities(msg);
                return;
            case -2:
                // -2 calls sendKeepAlive without passing the packet.
                PacketHandler.sendKeepAlive();
                return;
            // Non-negative codes start here; 8, 34 and 43 have no case.
            case 0:
                App.messageHandler.onCommand0(msg);
                return;
            case 1:
                PacketHandler.readParticles(msg);
                return;
            case 2:
                PacketHandler.applyItemDrop(msg);
                return;
            case 3:
                PacketHandler.readEntityEvent(msg);
                return;
            case 4:
                PacketHandler.applyItemUpdate(msg);
                return;
            case 5:
                PacketHandler.removeObject(msg);
                return;
            case 6:
                PacketHandler.applyObjectAttrs(msg);
                return;
            case 7:
                PacketHandler.applyObjectKill(msg);
                return;
            case 9:
                PacketHandler.applyCoords(msg);
                return;
            case 10:
                PacketHandler.applyExpGain(msg);
                return;
            case 11:
                PacketHandler.spawnDrops(msg);
                return;
            case 12:
                PacketHandler.handleAttack(msg);
                return;
            case 13:
                PacketHandler.handleDeath(msg);
                return;
            case 14:
                PacketHandler.updateEntityState(msg);
                return;
            case 15:
                PacketHandler.loadSlotIds(msg);
                return;
            case 16:
                PacketHandler.loadItemTemplates(msg);
                return;
            case 17:
                PacketHandler.handleSpeechBubble(msg);
                return;
            case 18:
                PacketHandler.handleChannelMessage(msg);
                return;
            case 19:
                App.messageHandler.onCommand19(msg);
                return;
            case 20:
                PacketHandler.handleSkillUpdate(msg);
                return;
            case 21:
                PacketHandler.handlePlayerStats(msg);
                return;
            case 22:
                PacketHandler.handleItemSlots(msg);
                return;
            case 23:
                PacketHandler.handleByteBlob(msg);
                return;
            case 24:
                PacketHandler.handleEntityRemove(msg);
                return;
            case 25:
                PacketHandler.handleStatusMessage(msg);
                return;
            case 26:
                PacketHandler.handleEntityAction2(msg);
                return;
            case 27:
                PacketHandler.handleSkillCast(msg);
                return;
            case 28:
                PacketHandler.handleStatChange(msg);
                return;
            case 29:
                PacketHandler.handleShopList(msg);
                return;
            case 30:
                // 30 calls runAutoSave without passing the packet.
                PacketHandler.runAutoSave();
                return;
            case 31:
                PacketHandler.setCaption(msg);
                return;
            case 32:
                PacketHandler.updateInventory(msg);
                return;
            case 33:
                PacketHandler.applyBuff(msg);
                return;
            case 35:
                App.messageHandler.onCommand35(msg);
                return;
            case 36:
                PacketHandler.readChatMode(msg);
                return;
            case 37:
                PacketHandler.readShopList(msg);
                return;
            case 38:
                PacketHandler.readQuestList(msg);
                return;
            case 39:
                PacketHandler.readUnitState(msg);
                return;
            case 40:
                PacketHandler.readDialogMenu(msg);
                return;
            case 41:
                PacketHandler.readUnitLevel(msg);
                return;
            case 42:
                PacketHandler.readUnitTarget(msg);
                return;
            case 44:
                App.messageHandler.onCommand44(msg);
                return;
            case 45:
                PacketHandler.readItemUpdate(msg);
                return;
            // A code with no case lands here and the packet is left unhandled; a new code needs
            // its own case ending in return, since a case without one would fall into the next
            // label.
            default:
                new StringBuffer(">>>>>>>>client k co cmd=").append(msg.command).toString();
                return;
        }
    }

    public static void cinitclone() {
    }
}
