package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

/**
 * A potion in the hero's bag goes into a quick slot from the bag's page of the shop window (its
 * menu's "Slot"), and the slot's key drinks it: the game tells the server (13), whose answer (28
 * the hp, -15 what is left) heals the hero.
 */
public class PotionSlotTest {
    private static final int FIRE = -5;
    private static final int SOFT_RIGHT = -7;

    @Test
    public void aBagPotionPutIntoAQuickSlotIsDrunkWithTheSlotsKey() throws Exception {
        final MapServer server = MapServer.enterMap();
        GameHost.key(-1); // a key was used: the screens take keys
        final Hero hero = World.session;
        server.send(-11, MapServer.potions());
        // two of them in the bag, the hero's hp down to 50
        server.send(-15, MapServer.hex("00 04 01 00 03 00 02"));
        // hp 50 of 120, so drinking to 120 shows +70.
        server.send(28, hp(hero.id, 50));
        // the shopkeeper's window: the bag's page first, then the goods
        server.send(-23, MapServer.hex("00 00 04 53 68 6f 70 04 00 01 00 03 00 01"));
        assertTrue("the shop window did not open", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                // Waits for all three: the keys below must go to the window, and the heal is
                // measured from 50.
                return Game.currentScreen == Game.shopPanel && Hero.carried.size() == 1 && hero.hp == 50;
            }
        }, 5000));
        GameHost.frames(5); // the window has come: the keys are its own

        GameHost.key(FIRE); // the bag's Bandage: its menu
        assertNotNull("the potion's menu did not open", Game.dialog);
        GameHost.key(FIRE); // Slot
        // The slot holds the carried item itself, not a copy; the grid is indexed by team, then
        // slot, and '1' uses slot 0.
        assertSame("the potion is not in the first quick slot", Hero.carried.get(0), Hero.slotGrid[Hero.team][0].currentView);
        GameHost.key(SOFT_RIGHT); // the window closes to the menu, and the menu back to the map
        GameHost.frames(3);
        GameHost.key(SOFT_RIGHT);
        assertTrue("the map did not come back", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return Game.currentScreen == Game.playScreen;
            }
        }, 3000));
        GameHost.frames(5);
        // Clears earlier traffic, so the await sees only the drink.
        server.clear();
        GameHost.key('1');

        final DataInputStream sent = server.await(13, 3000);
        assertNotNull("the slot's key did not drink the potion", sent);
        // Read in the order written: 0, the potion's id 3 as a short, then 4.
        assertEquals(0, sent.readByte());
        assertEquals(3, sent.readShort());
        assertEquals(4, sent.readByte());
        server.send(28, hp(hero.id, 120));
        server.send(-15, MapServer.hex("01 04 00 03 00 01"));
        assertTrue("no +70 over the hero", BattleScene.showsSoon("+70", 3000));
        assertEquals(120, hero.hp);
        assertTrue("the slot lost the potion that is left", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                // The same object stays in the slot after the update, and its count drops from 2
                // to 1.
                return Hero.carried.size() == 1 && Hero.carried.get(0) == Hero.slotGrid[Hero.team][0].currentView
                        && ((Item) Hero.carried.get(0)).count == 1;
            }
        }, 3000));
    }

    /** 28: the hero's hp (of 120), no status. */
    private static byte[] hp(final int id, final int hp) throws Exception {
        return MapServer.body((short) id, (byte) 0, hp, 120, (short) -1, (short) 0);
    }
}
