/*
 * Callback contract for receiving each incoming packet through onAction.
 */
package game3;

public abstract interface ActionListener 
{
	public abstract void onAction(final PacketIn packet);
}
