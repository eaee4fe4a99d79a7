/*
 * Callback contract: an implementer receives and processes each Packet given to handle.
 */
package game2;

public abstract interface Handler {
	void handle(final Packet packet);
}
