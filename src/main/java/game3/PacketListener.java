package game3;

/**
 * Receives what the connection brings: each message from the server, and the two connection
 * events.
 */
public interface PacketListener {
    /**
     * Called with each message, on the game's thread, in the order the server sent them.
     */
    public abstract void dispatch(PacketIn packet);

    /**
     * Called when the connection to the server cannot be opened.
     */
    public abstract void connectionFailed();

    /**
     * Called when an open connection to the server is lost.
     */
    public abstract void connectionLost();
}
