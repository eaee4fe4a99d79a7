package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The sea (map type 4): the hero sails its own boat, which goes where the hero goes, and the
 * first sea skill (an entry of kind 4) takes the quick slot of the hero's attack.
 */
public class SeaMapTest {
    /**
     * The key code for right.
     */
    private static final int RIGHT = -4;
    private static MapServer server;

    @BeforeClass
    public static void putOutToSea() throws Exception {
        server = MapServer.enterMap();
        // the class attack (kind 1, state 1: into the first quick slot), then the boat's cannon
        // (kind 4, state 0)
        GameHost.send(-32, MapServer.bookEntry(1, 1, 1, "Slash"));
        // The cannon comes after the class attack and is not given the first quick slot. The sea
        // still has to put it there.
        GameHost.send(-32, MapServer.bookEntry(40, 4, 0, "Cannon"));
        // Map type 4 is the sea.
        GameHost.send(-5, MapServer.mapInfo(5, 4));
        server.placeHero(240, 240);
    }

    @Test
    public void theHeroSailsItsBoatAndFiresTheCannonFromTheQuickSlot() throws Exception {
        final Hero hero = World.session;
        assertNotNull("the hero has no boat", hero.vehicle);
        // The slot holds the cannon even though the attack was put there first.
        assertEquals(40, Hero.slotGrid[Hero.team][0].currentEntity.classId);

        final int x = hero.x;
        // Right is held for ten frames.
        GameHost.hold(RIGHT, 10);
        assertTrue("the hero did not sail", hero.x > x);
        // One more frame lets the boat follow the hero's new x.
        GameHost.frames(1);
        // The boat is drawn at the hero's x plus its own offset.
        assertEquals("the boat stayed behind", hero.x + hero.vehicle.offsetX, hero.vehicle.screenX);

        final Actor serpent = BattleScene.spawnMonster(4001, hero.x + 30, hero.y, 100, 100);
        World.target = serpent;
        // Clearing first means await only sees what key 1 sends.
        server.clear();
        GameHost.key('1');
        final DataInputStream shot = server.await(42, 3000);
        assertNotNull("the cannon did not fire", shot);
        // The cast body is the skill id, the count of targets, then each target's id.
        assertEquals(40, shot.readShort());
        assertEquals(1, shot.readByte());
        assertEquals(serpent.id, shot.readShort());
    }
}
