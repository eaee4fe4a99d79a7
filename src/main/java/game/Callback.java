/*
 * Declares one event hook that implementers run with a PacketReader.
 */
package game;

public interface Callback {
    void onEvent(PacketReader reader);
}
