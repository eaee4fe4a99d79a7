package game;

/**
 * Holds no members.
 */
public final class Empty
{
}
