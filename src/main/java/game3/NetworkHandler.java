package game3;

/**
 * Single shared instance that routes incoming packets to their handlers by command byte.
 */
public final class NetworkHandler extends ScreenController implements PacketListener {
  public static NetworkHandler instance;

  private PendingQueue pending;

    public static void initStatics() {
    }
static {
        Static.regClass(90);
        initStatics();
    }
public NetworkHandler() {
    pending = new PendingQueue();
  }

  /**
   * Created lazily and not synchronized, so this must be called from one thread.
   */
  public static NetworkHandler getInstance() {
    if (instance == null) {
      instance = new NetworkHandler();
    }
    return instance;
  }

  /**
   * Does nothing on the title screen. Elsewhere it asks for confirmation before leaving.
   */
  public final void returnToMain() {
    if (Game.currentScreen == Game.titleScreen) {
      return;
    }
    Game.showAlert(Strings.returnConfirm);
  }

  /**
   * The menu command is left out on the loading and world map screens. The back command is always
   * present.
   */
  public final void showInventory() {
    if (Game.busy) {
      return;
    }
    game3.com.silvershield.onepiece.EntityList l = 
      new game3.com.silvershield.onepiece.EntityList();
    if (Game.currentScreen != Game.loadingScreen && 
      Game.currentScreen != Game.worldMapScreen) {
      l.add(Game.mainScreen.menuCommand);
    }
    l.add(Game.mainScreen.backCommand);
    Game.showMenu(Strings.menuTitle, l, false);
  }

  /**
   * Each command code maps to exactly one handler, and each case returns straight away.
   */
  public final void dispatch(PacketIn in) {
    PacketIn packet = in;
    switch (packet.command) {
    case 0:
      Game.messageHandler.handleCmd0(in);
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
      Game.messageHandler.handleCmdMinus83(in);
      return;
    case -79:
      PacketHandler.handleCmdMinus79(in);
      return;
    case 19:
      Game.messageHandler.handleCmd19(in);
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
      // This command carries no payload that is used here, so the packet is not passed on.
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
      Game.messageHandler.handleCmd35(in);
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
      Game.messageHandler.handleCmd44(in);
      return;
    case -2:
      PacketHandler.requestRefresh();
      return;
    case -15:
      Game.messageHandler.handleCmdMinus15(in);
      return;
    case -19:
      Game.messageHandler.handleCmdMinus19(in);
      return;
    case -20:
      Game.messageHandler.handleCmdMinus20(in);
      return;
    case -23:
      Game.messageHandler.handleCmdMinus23(in);
      return;
    case -32:
      Game.messageHandler.handleCmdMinus32(in);
      return;
    case -42:
      Game.messageHandler.handleCmdMinus42(in);
      return;
    case -50:
      Game.messageHandler.handleCmdMinus50(in);
      return;
    case -49:
      Game.messageHandler.handleCmdMinus49(in);
      return;
    case -48:
      Game.messageHandler.handleCmdMinus48(in);
      return;
    case -54:
      Game.messageHandler.handleCmdMinus54(in);
      return;
    case -77:
      Game.messageHandler.handleCmdMinus77(in);
      return;
    case -10:
      Game.messageHandler.handleCmdMinus10(in);
      return;
    case -12:
      Game.messageHandler.handleCmdMinus12(in);
      return;
    case -11:
      Game.messageHandler.handleCmdMinus11(in);
      return;
    case -7:
      Game.messageHandler.handleCmdMinus7(in);
      return;
    case -31:
      PacketHandler.handleCmdMinus31(in);
      return;
    case -35:
      PacketHandler.handleCmdMinus35(in);
      return;
    case -33:
      PacketHandler.handleCmdMinus33(in);
      return;
    case -37:
      PacketHandler.handleCmdMinus37(in);
      return;
    case -63:
      PacketHandler.handleCmdMinus63(in);
      return;
    case -5:
      Game.messageHandler.handleCmdMinus5(in);
      return;
    case -4:
      PacketHandler.handleCmdMinus4(in);
      return;
    case -67:
      PacketHandler.handleCmdMinus67(in);
      return;
    case -72:
      PacketHandler.handleCmdMinus72(in);
      return;
    case -28:
      Game.messageHandler.handleCmdMinus28(in);
      return;
    case -55:
      PacketHandler.handleCmdMinus55(in);
      return;
    case -45:
      PacketHandler.handleCmdMinus45(in);
      return;
    case -53:
      PacketHandler.handleCmdMinus53(in);
      return;
    case -62:
      PacketHandler.handleCmdMinus62(in);
      return;
    case -59:
      PacketHandler.handleCmdMinus59(in);
      return;
    case -60:
      PacketHandler.handleCmdMinus60(in);
      return;
    case -58:
      PacketHandler.handleCmdMinus58(in);
      return;
    case -57:
      PacketHandler.handleCmdMinus57(in);
      return;
    case -56:
      PacketHandler.handleCmdMinus56(in);
      return;
    case -64:
      PacketHandler.handleCmdMinus64(in);
      return;
    case -24:
      PacketHandler.handleCmdMinus24(in);
      return;
    case -25:
      PacketHandler.handleCmdMinus25(in);
      return;
    case -41:
      PacketHandler.handleCmdMinus41(in);
      return;
    case -40:
      PacketHandler.startGame();
      return;
    case -6:
      PacketHandler.handleCmdMinus6(in);
      return;
    case -52:
      Game.messageHandler.handleCmdMinus52(in);
      return;
    case -75:
      PacketHandler.handleCmdMinus75(in);
      return;
    case -71:
      PacketHandler.handleCmdMinus71(in);
      return;
    case -104:
      PacketHandler.handleCmdMinus104(in);
      return;
    case -73:
      PacketHandler.handleCmdMinus73(in);
      return;
    case -30:
      Game.messageHandler.handleCmdMinus30(in);
      return;
    case -69:
      PacketHandler.handleCmdMinus69(in);
      return;
    case -47:
      PacketHandler.handleCmdMinus47(in);
      return;
    case -66:
      PacketHandler.handleCmdMinus66(in);
      return;
    case -103:
      PacketHandler.handleCmdMinus103(in);
      return;
    case -100:
        PacketHandler.handleCmdMinus100(in);
        return;
    case -82:
        PacketHandler.handleCmdMinus82(in);
        return;
    case -44:
        PacketHandler.handleCmdMinus44(in);
        return;
    case -78:
        PacketHandler.handleCmdMinus78(in);
        return;
    // Commands -101 and -51 share a handler.
    case -101:
    case -51:
        Game.messageHandler.handleCmdMinus51(in);
        return;
    case -80:
        PacketHandler.handleCmdMinus80(in);
        return;
    case -74:
        PacketHandler.handleCmdMinus74(in);
        return;
    case -81:
        PacketHandler.handleCmdMinus81(in);
        return;
    case -70:
        PacketHandler.handleCmdMinus70(in);
        return;
    case -34:
        PacketHandler.handleCmdMinus34(in);
        return;
    case -61:
        PacketHandler.handleCmdMinus61(in);
        return;
    case -13:
        PacketHandler.handleCmdMinus13(in);
        return;
    case -29:
        Game.messageHandler.handleCmdMinus29(in);
        return;
    case -39:
        PacketHandler.handleCmdMinus39(in);
        return;
    case -26:
        PacketHandler.handleCmdMinus26(in);
        return;
    // Unknown commands are ignored. The string built here is discarded, so nothing is logged.
    default:
        new StringBuffer(">>>>>>>>client k co cmd=").append(in.command).toString();
        return;
    }
  }
}
