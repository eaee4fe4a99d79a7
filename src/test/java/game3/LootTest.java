package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

/**
 * A monster next to the hero falls and drops an item (11): it lies on the map under its own id,
 * the hero picks it up by itself, asking for it by that id (6), and the server's answer (13 takes
 * it off the map, -15 puts it in the bag) ends in the bag.
 */
public class LootTest {
    @Test
    public void aKillsDropIsAskedForByItsIdAndEndsInTheBag() throws Exception {
        BattleScene.enter();
        final MapServer server = BattleScene.server;
        final Hero hero = World.session;
        // The potion table is sent before the drop that names a potion.
        server.send(-11, MapServer.potions());
        final Actor monster = BattleScene.spawnMonster(1001, hero.x + 40, hero.y, 60, 60);
        // Clears earlier traffic, so await(6) only sees a request made after the kill.
        server.clear();
        // 7: the hero fells monster 1001; 11: it drops item 77, goods (4), icon 3, a potion (4)
        server.send(7, MapServer.body((short) hero.id, (byte) 0, (short) 1001, (byte) 1, (short) 1));
        server.send(11, MapServer.body((byte) 1, (short) 77, (byte) 4, (short) 3, (byte) 4, "Bandage", (short) 1001, (byte) 1,
                (short) hero.id));

        assertTrue("the drop does not lie where the monster fell", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                final Actor item = Actor.find(77, (byte) 4);
                // The drop lies at the fallen monster's x and y.
                return item instanceof MapItem && item.x == monster.x && item.y == monster.y;
            }
        }, 3000));
        final DataInputStream sent = server.await(6, 5000);
        assertNotNull("the hero did not ask for the drop", sent);
        // The request holds the drop's id as a short and its type as a byte, the pair Actor.find
        // looks up.
        assertEquals(77, sent.readShort());
        assertEquals(4, sent.readByte());
        // Taken before the answers so its removed flag can still be checked once it is off the
        // map.
        final Actor item = Actor.find(77, (byte) 4);
        server.send(13, MapServer.hex("00 4d 04"));
        server.send(-15, MapServer.hex("01 04 00 03 00 01"));
        assertTrue("the drop is not in the bag", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return item.removed && Hero.carried.size() == 1 && ((Item) Hero.carried.get(0)).id == 3;
            }
        }, 3000));
    }
}
