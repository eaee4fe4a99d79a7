package game3;

/**
 * Base of the network handler. It holds no members of its own; the handler's behaviour comes from
 * PacketListener.
 */
public abstract class ScreenController {
}
