/*
 * Routes each incoming server packet to its handler by command code, and supplies the connection
 * notice and the summary menu. dispatch is a single switch. Most codes go to static PacketHandler
 * methods, while others go to methods on the GameState.handler instance, so that object must exist
 * before such packets arrive. One instance is shared through getInstance. Codes without a case
 * fall to the default branch, and no handler runs for them.
 */
package game;

import game.com.silvershield.onepiece.EntityList;

public final class PacketDispatcher extends Menu2 implements Listener
{
	/**
	 * Each construction gets its own Empty instance.
	 */
	private Empty state;
	public static PacketDispatcher instance;

	static 
	{
		// Registration with 90 happens before cinitclone runs, the same order used in GameScene
		// and SessionData.
		Static.regClass(90);
		PacketDispatcher.cinitclone();
	}

	public PacketDispatcher()
	{
		this.state = new Empty();
	}

	/**
	 * Creates the instance on the first call; later calls return that same object until the static
	 * field is replaced.
	 */
	public static PacketDispatcher getInstance()
	{
		if (instance == null)
		{
			instance = new PacketDispatcher();
		}

		return instance;
	}

	public final void onEnter()
	{
		// The notice is suppressed on the start screen.
		if (GameState.currentScreen != GameState.startScreen)
		{
			GameState.showMessage(Text.connectionNotice);
		}
	}

	public final void showSummary()
	{
		// In offline play no summary is shown at all.
		if (!GameState.offline)
		{
			EntityList list = new EntityList();
			// Map and battle screens get only the menu command; every other screen also gets a
			// back command, listed first.
			if (GameState.currentScreen != GameState.mapScreen && GameState.currentScreen != GameState.battleScreen)
			{
				list.addElement(GameState.mainScreen.backCommand);
			}

			list.addElement(GameState.mainScreen.menuCommand);
			GameState.showMenu(Text.summaryTitle, list, false);
		}
	}

	/**
	 * Exceptions thrown by a handler are not caught here and propagate to the caller. Case order
	 * has no effect on matching, so the codes need not appear in numeric order.
	 */
	public final void dispatch(PacketReader packet)
	{
		// Every case ends in break; a new case without one would fall through into the next
		// handler's call.
		switch (packet.command)
		{
			// A few handlers, here and for 30 and -40, take no packet, so they act on the code
			// alone and read no payload.
			case -2:
				PacketHandler.onCommandMinus2();
				break;
			case -4:
				PacketHandler.onCommandMinus4(packet);
				break;
			case -6:
				PacketHandler.onCommandMinus6(packet);
				break;
			case -13:
				PacketHandler.onCommandMinus13(packet);
				break;
			case -24:
				PacketHandler.onCommandMinus24(packet);
				break;
			case -25:
				PacketHandler.onCommandMinus25(packet);
				break;
			case -26:
				PacketHandler.onCommandMinus26(packet);
				break;
			case -28:
				// Calls through GameState.handler are instance methods, unlike the static
				// PacketHandler calls around them, and fail if that field is null.
				GameState.handler.onCommandMinus28(packet);
				break;
			case -29:
				GameState.handler.onCommandMinus29(packet);
				break;
			case -30:
				GameState.handler.onCommandMinus30(packet);
				break;
			case -31:
				PacketHandler.onCommandMinus31(packet);
				break;
			case -33:
				PacketHandler.onCommandMinus33(packet);
				break;
			case 38:
				PacketHandler.onCommand38(packet);
				break;
			case 9:
				PacketHandler.onCommand9(packet);
				break;
			case 11:
				PacketHandler.onCommand11(packet);
				break;
			case 36:
				PacketHandler.onCommand36(packet);
				break;
			case 31:
				PacketHandler.onCommand31(packet);
				break;
			case 32:
				PacketHandler.onCommand32(packet);
				break;
			case 35:
				GameState.handler.onCommand35(packet);
				break;
			case 37:
				PacketHandler.onCommand37(packet);
				break;
			case 39:
				PacketHandler.onCommand39(packet);
				break;
			case 40:
				PacketHandler.onCommand40(packet);
				break;
			case 41:
				PacketHandler.onCommand41(packet);
				break;
			case -32:
				GameState.handler.onCommandMinus32(packet);
				break;
			case -11:
				GameState.handler.onCommandMinus11(packet);
				break;
			case 16:
				PacketHandler.onCommand16(packet);
				break;
			case 17:
				PacketHandler.onCommand17(packet);
				break;
			case -35:
				PacketHandler.onCommandMinus35(packet);
				break;
			case -41:
				PacketHandler.onCommandMinus41(packet);
				break;
			case 13:
				PacketHandler.onCommand13(packet);
				break;
			case -42:
				GameState.handler.onCommandMinus42(packet);
				break;
			case -63:
				PacketHandler.onCommandMinus63(packet);
				break;
			case -59:
				PacketHandler.onCommandMinus59(packet);
				break;
			case 12:
				PacketHandler.onCommand12(packet);
				break;
			case -55:
				PacketHandler.onCommandMinus55(packet);
				break;
			case -56:
				PacketHandler.onCommandMinus56(packet);
				break;
			case 42:
				PacketHandler.onCommand42(packet);
				break;
			case -80:
				PacketHandler.onCommandMinus80(packet);
				break;
			case -48:
				GameState.handler.onCommandMinus48(packet);
				break;
			case -67:
				PacketHandler.onCommandMinus67(packet);
				break;
			case -49:
				GameState.handler.onCommandMinus49(packet);
				break;
			case -15:
				GameState.handler.onCommandMinus15(packet);
				break;
			case -61:
				PacketHandler.onCommandMinus61(packet);
				break;
			case -82:
				PacketHandler.onCommandMinus82(packet);
				break;
			case -72:
				PacketHandler.onCommandMinus72(packet);
				break;
			case -83:
				GameState.handler.onCommandMinus83(packet);
				break;
			case -101:
				GameState.handler.onCommandMinus101(packet);
				break;
			case -74:
				PacketHandler.onCommandMinus74(packet);
				break;
			case -100:
				PacketHandler.onCommandMinus100(packet);
				break;
			case -54:
				GameState.handler.onCommandMinus54(packet);
				break;
			case -10:
				GameState.handler.onCommandMinus10(packet);
				break;
			case -20:
				GameState.handler.onCommandMinus20(packet);
				break;
			case -45:
				PacketHandler.onCommandMinus45(packet);
				break;
			case -23:
				GameState.handler.onCommandMinus23(packet);
				break;
			case -52:
				GameState.handler.onCommandMinus52(packet);
				break;
			case 30:
				PacketHandler.onCommand30();
				break;
			case -60:
				PacketHandler.onCommandMinus60(packet);
				break;
			case -103:
				PacketHandler.onCommandMinus103(packet);
				break;
			case -7:
				GameState.handler.onCommandMinus7(packet);
				break;
			case 24:
				PacketHandler.onCommand24(packet);
				break;
			case -71:
				PacketHandler.onCommandMinus71(packet);
				break;
			case 28:
				PacketHandler.onCommand28(packet);
				break;
			case -47:
				PacketHandler.onCommandMinus47(packet);
				break;
			case 22:
				PacketHandler.onCommand22(packet);
				break;
			case 20:
				PacketHandler.onCommand20(packet);
				break;
			case 21:
				PacketHandler.onCommand21(packet);
				break;
			case 14:
				PacketHandler.onCommand14(packet);
				break;
			case -39:
				PacketHandler.onCommandMinus39(packet);
				break;
			case 5:
				PacketHandler.onCommand5(packet);
				break;
			case 10:
				PacketHandler.onCommand10(packet);
				break;
			case 7:
				PacketHandler.onCommand7(packet);
				break;
			case 2:
				PacketHandler.onCommand2(packet);
				break;
			case -104:
				PacketHandler.onCommandMinus104(packet);
				break;
			case -57:
				PacketHandler.onCommandMinus57(packet);
				break;
			case -37:
				PacketHandler.onCommandMinus37(packet);
				break;
			case 25:
				PacketHandler.onCommand25(packet);
				break;
			case 1:
				PacketHandler.onCommand1(packet);
				break;
			case -69:
				PacketHandler.onCommandMinus69(packet);
				break;
			case 23:
				PacketHandler.onCommand23(packet);
				break;
			case -73:
				PacketHandler.onCommandMinus73(packet);
				break;
			case -5:
				GameState.handler.onCommandMinus5(packet);
				break;
			case 0:
				GameState.handler.onCommand0(packet);
				break;
			case -70:
				PacketHandler.onCommandMinus70(packet);
				break;
			case 3:
				PacketHandler.onCommand3(packet);
				break;
			case -51:
				GameState.handler.onCommandMinus101(packet);
				break;
			case -81:
				PacketHandler.onCommandMinus81(packet);
				break;
			case 4:
				PacketHandler.onCommand4(packet);
				break;
			case -79:
				PacketHandler.onCommandMinus79(packet);
				break;
			case 6:
				PacketHandler.onCommand6(packet);
				break;
			case -78:
				PacketHandler.onCommandMinus78(packet);
				break;
			case 45:
				PacketHandler.onCommand45(packet);
				break;
			case -64:
				PacketHandler.onCommandMinus64(packet);
				break;
			case -62:
				PacketHandler.onCommandMinus62(packet);
				break;
			case -77:
				GameState.handler.onCommandMinus77(packet);
				break;
			case -53:
				PacketHandler.onCommandMinus53(packet);
				break;
			case -19:
				GameState.handler.onCommandMinus19(packet);
				break;
			case 44:
				GameState.handler.onCommand44(packet);
				break;
			case 29:
				PacketHandler.onCommand29(packet);
				break;
			case -75:
				PacketHandler.onCommandMinus75(packet);
				break;
			case -66:
				PacketHandler.onCommandMinus66(packet);
				break;
			case -58:
				PacketHandler.onCommandMinus58(packet);
				break;
			case -50:
				GameState.handler.onCommandMinus50(packet);
				break;
			case -44:
				PacketHandler.onCommandMinus44(packet);
				break;
			case -40:
				PacketHandler.onCommandMinus40();
				break;
			case -34:
				PacketHandler.onCommandMinus34(packet);
				break;
			case -12:
				GameState.handler.onCommandMinus12(packet);
				break;
			case 15:
				PacketHandler.onCommand15(packet);
				break;
			case 18:
				PacketHandler.onCommand18(packet);
				break;
			case 19:
				GameState.handler.onCommand19(packet);
				break;
			case 26:
				PacketHandler.onCommand26(packet);
				break;
			case 27:
				PacketHandler.onCommand27(packet);
				break;
			case 33:
				PacketHandler.onCommand33(packet);
				break;
			// Codes with no matching case end here, where only a text string is built.
			default:
				String s = new StringBuffer(">>>>>>>>client k co cmd=").append(packet.command).toString();
		}
	}

	/**
	 * Empty; the static block still calls it after registering the class.
	 */
	public static void cinitclone()
	{
	}
}
