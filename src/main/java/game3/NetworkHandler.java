/*
 * A single shared packet listener: every incoming message is handed to dispatch(), which routes it
 * by command code. Most codes go to static PacketHandler methods and the rest to
 * Game.messageHandler. Every handled case makes one call and returns, and the handler reads the
 * rest of the packet itself. connectionFailed and connectionLost show a message or a dialog
 * depending on the current screen.
 */
package game3;

public final class NetworkHandler extends ScreenController implements PacketListener {
  public static NetworkHandler instance;

  private PendingQueue pending;

    public static void cinitclone() {
    }
static {
        Static.regClass(90);
        cinitclone();
    }
public NetworkHandler() {
    pending = new PendingQueue();
  }

  /**
   * Creates the handler on the first call; later calls return that same object.
   */
  public static NetworkHandler getInstance() {
    if (instance == null) {
      instance = new NetworkHandler();
    }
    return instance;
  }

  public final void connectionFailed() {
    // On the login form a failed connection shows nothing; on any other screen the return prompt
    // appears.
    if (Game.currentScreen == Game.loginForm) {
      return;
    }
    Game.showMessage(Strings.returnConfirm);
  }

  /**
   * The menu command is left out on the login form and the battle menu. The back command is always
   * present.
   */
  public final void connectionLost() {
    // While Game.busy is set, a lost connection shows no dialog at all.
    if (Game.busy) {
      return;
    }
    game3.com.silvershield.onepiece.EntityList l = 
      new game3.com.silvershield.onepiece.EntityList();
    if (Game.currentScreen != Game.loginForm && 
      Game.currentScreen != Game.battleMenu) {
      l.add(Game.loginForm.menuCommand);
    }
    l.add(Game.loginForm.backCommand);
    Game.showDialog(Strings.menuTitle, l, false);
  }

  public final void dispatch(PacketIn in) {
    PacketIn packet = in;
    // The server has no answer to a ping: any message shows the connection alive, so the next
    // ping may go out.
    World.pingSent = false;
    // The switch matches by value, so the scattered order of the case labels does not affect
    // routing.
    switch (packet.command) {
    case 0:
      // Code 0 carries the world's initial state and goes to the message handler.
      Game.messageHandler.applyWorldInit(in);
      return;
    case 1:
      PacketHandler.handleEffects(in);
      return;
    case 2:
      PacketHandler.applyObjectEffects(in);
      return;
    case 3:
      PacketHandler.handleAttack(in);
      return;
    case 4:
      PacketHandler.applyObjectSpawn(in);
      return;
    case 5:
      PacketHandler.applyObjectRemove(in);
      return;
    case 6:
      PacketHandler.applyObjectPosition(in);
      return;
    case 7:
      PacketHandler.applyObjectDie(in);
      return;
    // Codes 8, 34 and 43 have no case and fall to the default, as do any other unlisted codes.
    case 9:
      PacketHandler.applyCounters(in);
      return;
    case 10:
      PacketHandler.applyExpGain(in);
      return;
    case 11:
      PacketHandler.handleSpawn(in);
      return;
    case 12:
      PacketHandler.handleAttack2(in);
      return;
    case 13:
      PacketHandler.handleKnockout(in);
      return;
    case 14:
      PacketHandler.updateEntityState(in);
      return;
    case 15:
      PacketHandler.loadShortArray(in);
      return;
    case 16:
      PacketHandler.createObjects(in);
      return;
    case 17:
      PacketHandler.receiveChatMessage(in);
      return;
    case 18:
      PacketHandler.receiveSystemMessage(in);
      return;
    case -83:
      Game.messageHandler.updateFriendList(in);
      return;
    case -79:
      PacketHandler.handleAbilityUpdate(in);
      return;
    case 19:
      Game.messageHandler.updateCharacterWear(in);
      return;
    case 20:
      PacketHandler.handleSkillUpdate(in);
      return;
    case 21:
      PacketHandler.handlePlayerStats(in);
      return;
    case 22:
      PacketHandler.handleItemSlots(in);
      return;
    case 23:
      PacketHandler.handleMapData(in);
      return;
    case 24:
      PacketHandler.handleRemoveEntity(in);
      return;
    case 25:
      PacketHandler.handleProgressMessage(in);
      return;
    case 26:
      PacketHandler.handleEntityEffect(in);
      return;
    case 27:
      PacketHandler.handleSkillCast(in);
      return;
    case 28:
      PacketHandler.handleHpChange(in);
      return;
    case 29:
      PacketHandler.handleGoodsList(in);
      return;
    case 30:
      // Codes 30, -2 and -40 call handlers that take no packet, so any payload is not read.
      PacketHandler.flushPending();
      return;
    case 31:
      PacketHandler.handleNameUpdate(in);
      return;
    case 32:
      PacketHandler.readInventory(in);
      return;
    case 33:
      PacketHandler.handleStatusChange(in);
      return;
    case 35:
      // Map loading goes to Game.messageHandler rather than PacketHandler.
      Game.messageHandler.handleMapLoad(in);
      return;
    case 36:
      PacketHandler.handleWeatherToggle(in);
      return;
    case 37:
      PacketHandler.handleItemList(in);
      return;
    case 38:
      PacketHandler.handleOptionMenu(in);
      return;
    case 40:
      PacketHandler.handleDialogOpen(in);
      return;
    case 41:
      PacketHandler.handleStatusUpdate(in);
      return;
    case 42:
      PacketHandler.handleEntityTarget(in);
      return;
    case 45:
      PacketHandler.handleEquipmentUpdate(in);
      return;
    case 39:
      PacketHandler.handleMonsterState(in);
      return;
    case 44:
      Game.messageHandler.handleWindowOpen(in);
      return;
    case -2:
      PacketHandler.requestRefresh();
      return;
    case -15:
      Game.messageHandler.handleUpdateSelf(in);
      return;
    case -19:
      Game.messageHandler.handleUpdateOther(in);
      return;
    case -20:
      Game.messageHandler.performEntityAction(in);
      return;
    case -23:
      Game.messageHandler.openShop(in);
      return;
    case -32:
      Game.messageHandler.updateItemObjects(in);
      return;
    case -42:
      Game.messageHandler.handleEntityCreate(in);
      return;
    case -50:
      Game.messageHandler.handleNpcMessage(in);
      return;
    case -49:
      Game.messageHandler.handleInventoryUpdate(in);
      return;
    case -48:
      Game.messageHandler.handleStatusUpdate2(in);
      return;
    case -54:
      Game.messageHandler.handleMenuText(in);
      return;
    case -77:
      Game.messageHandler.handleClanPacket(in);
      return;
    case -10:
      Game.messageHandler.handleEntityUpdate(in);
      return;
    case -12:
      Game.messageHandler.applyNpcDialog(in);
      return;
    case -11:
      Game.messageHandler.applyServerData(in);
      return;
    case -7:
      Game.messageHandler.handleSprite(in);
      return;
    case -31:
      PacketHandler.receiveNpcDialog(in);
      return;
    case -35:
      PacketHandler.handleNotice(in);
      return;
    case -33:
      PacketHandler.receiveBinaryData(in);
      return;
    case -37:
      PacketHandler.handleItemTimer(in);
      return;
    case -63:
      PacketHandler.handleDialogUpdate(in);
      return;
    case -5:
      Game.messageHandler.onMapInfo(in);
      return;
    case -4:
      PacketHandler.handleNpcList(in);
      return;
    case -67:
      PacketHandler.applyEffectUpdate(in);
      return;
    case -72:
      PacketHandler.handleScriptData(in);
      return;
    case -28:
      Game.messageHandler.openMenu(in);
      return;
    case -55:
      PacketHandler.handleCloseDialog(in);
      return;
    case -45:
      PacketHandler.handleExpUpdate(in);
      return;
    case -53:
      PacketHandler.handleServerAck(in);
      return;
    case -62:
      PacketHandler.handleItemEffects(in);
      return;
    case -59:
      PacketHandler.handleLoginInfo(in);
      return;
    case -60:
      PacketHandler.handleFbUpdate(in);
      return;
    case -58:
      PacketHandler.handleStringList(in);
      return;
    case -57:
      PacketHandler.saveLoginCredentials(in);
      return;
    case -56:
      PacketHandler.handleEntityUpdates(in);
      return;
    case -64:
      PacketHandler.showNotice(in);
      return;
    case -24:
      PacketHandler.applyActorInfo(in);
      return;
    case -25:
      PacketHandler.updateItemSlots(in);
      return;
    case -41:
      PacketHandler.handleStringMessage(in);
      return;
    case -40:
      // Starts the game with no data read from the packet.
      PacketHandler.startGame();
      return;
    case -6:
      PacketHandler.loadDataFiles(in);
      return;
    case -52:
      Game.messageHandler.openShopWindow(in);
      return;
    case -75:
      PacketHandler.readMapInfo(in);
      return;
    case -71:
      PacketHandler.applyUnitUpdate(in);
      return;
    case -104:
      PacketHandler.handleEntityBuff(in);
      return;
    case -73:
      PacketHandler.handleChatUpdate(in);
      return;
    case -30:
      Game.messageHandler.applyHpChange(in);
      return;
    case -69:
      PacketHandler.handleSystemText(in);
      return;
    case -47:
      PacketHandler.handleWeather(in);
      return;
    case -66:
      PacketHandler.readStats(in);
      return;
    case -103:
      PacketHandler.handleCommandWindow(in);
      return;
    case -100:
        // Raw data, compressed data and file chunks each go to their own PacketHandler method.
        PacketHandler.storeRawData(in);
        return;
    case -82:
        PacketHandler.handleTradeItems(in);
        return;
    case -44:
        PacketHandler.handleCompressedData(in);
        return;
    case -78:
        PacketHandler.readCharClasses(in);
        return;
    // Codes -101 and -51 share the trade update handler.
    case -101:
    case -51:
        Game.messageHandler.handleTradeUpdate(in);
        return;
    case -80:
        PacketHandler.handleObjectUpdate(in);
        return;
    case -74:
        PacketHandler.handleGroupUpdate(in);
        return;
    case -81:
        PacketHandler.handleLocaleStrings(in);
        return;
    case -70:
        PacketHandler.readPosition(in);
        return;
    case -34:
        PacketHandler.handleWorldList(in);
        return;
    case -61:
        PacketHandler.handleCounterUpdate(in);
        return;
    case -13:
        PacketHandler.removeAvatar(in);
        return;
    case -29:
        Game.messageHandler.loadEntityList(in);
        return;
    case -39:
        PacketHandler.handleFileChunk(in);
        return;
    case -26:
        // Session start is the last mapped code.
        PacketHandler.handleSessionStart(in);
        return;
    // Unknown commands are ignored.
    default:
        return;
    }
  }
}
