/*
 * Callback interface with one method that receives an Event.
 */
package game5;

public interface EventHandler {
    void handle(Event event);
}
