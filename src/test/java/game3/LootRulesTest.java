package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * What the hero picks up by itself is the player's choice on the game settings screen: with
 * "Pick up goods" at None, a goods drop next to the hero is left lying.
 */
public class LootRulesTest {
    private static final int RIGHT = -4;
    private static final int DOWN = -2;
    private static final int FIRE = -5;
    private static final int SOFT_LEFT = -6;

    @Test
    public void goodsThePlayerChoseToLeaveAreNotAskedFor() throws Exception {
        final MapServer server = MapServer.enterMap();
        GameHost.key(-1); // a key was used: the screens take keys
        Game.playScreen.settingsButton.press(); // Menu -> Settings
        GameHost.frames(2);
        GameHost.key(FIRE); // Game settings
        // The settings screen may arrive a few frames later, so this waits up to 3000 ms.
        assertTrue(GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return Game.currentScreen instanceof ThirdOptionScreen;
            }
        }, 3000));
        GameHost.frames(3);
        // Five DOWN steps from the first row reach "Pick up goods"; reordering the screen's rows
        // changes this count.
        for (int i = 0; i < 5; ++i) {
            GameHost.key(DOWN); // to "Pick up goods"
        }
        // Three RIGHT steps from All end at None, which is stored as 3 in lootRules[1].
        for (int i = 0; i < 3; ++i) {
            GameHost.key(RIGHT); // All -> ... -> None
        }
        GameHost.key(SOFT_LEFT); // OK
        assertEquals(3, Stance.lootRules[1]);
        GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return Game.currentScreen == Game.playScreen;
            }
        }, 3000);
        // Drops what the game has sent so far, so the await below only sees requests made after
        // the drop.
        server.clear();

        // 11: drop 77, goods (4), a potion (4), where the hero stands
        server.send(11, MapServer.hex("01 00 4d 04 00 03 04 00 07 42 61 6e 64 61 67 65 00 01 00 00 01"));
        // Waiting for the drop to lie on the map first, so a missing request comes from the rule
        // and not from a drop not yet placed.
        assertTrue(GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return Actor.find(77, (byte) 4) != null;
            }
        }, 3000));
        // Ten frames give the hero time to ask; await returns null after 1000 ms without a 6.
        GameHost.frames(10);
        assertNull("the hero asked for goods the player chose to leave", server.await(6, 1000));
    }
}
