/*
 * Declares an empty final class with no members or behaviour.
 */
package game3;

public final class PendingQueue
{
}
