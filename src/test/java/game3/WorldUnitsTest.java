package game3;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Monsters, npcs and other players the server sends join World.units (PacketHandler
 * applyObjectSpawn, handleEffects -> World.spawnQueue -> World.update) and walk where the server
 * moves them (the same records with new places).
 */
public class WorldUnitsTest {
    /**
     * One map is entered for the whole class, and its server is shared.
     */
    private static MapServer server;

    @BeforeClass
    public static void enter() throws Exception {
        server = MapServer.enterMap();
    }

    @Test
    public void actorsWalkWhereTheServerMovesThem() throws Exception {
        // 4: monster 1001 at 336, 288; 1: player 7 (kind 0) at 200, 300, npc 501 at 120, 150.
        server.send(4, MapServer.hex("03 e9 00 01 01 50 01 20 00 01 00 00 00 3c 00 00 00 3c 00 00 00 00 00"));
        server.send(1, MapServer.hex("00 00 07 00 c8 01 2c 02 01 f5 00 78 00 96"));
        // The kinds are 1 for a monster, 0 for a player and 2 for an npc, as in Cmd.ACTOR_INFO.
        final Actor monster = await(1001, (byte) 1);
        final Actor player = await(7, (byte) 0);
        final Actor npc = await(501, (byte) 2);
        // The same records with new places move them: each walks there.
        server.send(1, MapServer.hex("01 03 e9 01 80 01 20 00 00 07 00 f8 01 2c 02 01 f5 00 a8 00 96"));
        assertTrue("the monster did not walk: " + monster.x, walksTo(monster, 384, 288));
        assertTrue("the player did not walk: " + player.x, walksTo(player, 248, 300));
        assertTrue("the npc did not walk: " + npc.x, walksTo(npc, 168, 150));
    }

    private static Actor await(final int id, final byte kind) throws InterruptedException {
        assertTrue("actor " + id + " did not join the world", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return Actor.find(id, kind) != null;
            }
        }, 3000));
        final Actor actor = Actor.find(id, kind);
        // The actor must be in World.units, not only found by Actor.find.
        assertTrue(World.units.indexOf(actor) >= 0);
        return actor;
    }

    /**
     * Actors walk over several frames, so each gets up to 3 s to reach its exact spot.
     */
    private static boolean walksTo(final Actor actor, final int x, final int y) throws InterruptedException {
        return GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return actor.x == x && actor.y == y;
            }
        }, 3000);
    }
}
