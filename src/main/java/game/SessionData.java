/*
 * Holds per-session player data (raw icon and body bytes, an inventory list, level, rank and
 * label) plus one shared Context built when the class loads. The setters store the given array
 * reference as is.
 */
package game;

import game.com.silvershield.onepiece.Context;
import game.com.silvershield.onepiece.EntityList;

public final class SessionData
{
	public static Context gameContext;
	public byte[] iconData;
	public byte[] bodyData;
	public EntityList inventory = new EntityList();
	public short level;
	public byte rank;
	public String label;

	static 
	{
		Static.regClass(91);
		SessionData.cinitclone();
	}

	public static void cinitclone()
	{
		gameContext = new Context();
	}

	public final void setBodyData(byte[] data)
	{
		this.bodyData = data;
	}

	public final void setIconData(byte[] data)
	{
		this.iconData = data;
	}
}
