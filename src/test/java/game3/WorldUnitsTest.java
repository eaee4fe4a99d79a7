package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.HashSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Monsters, npcs and other players the server sends: they join World.units (PacketHandler
 * applyObjectSpawn, handleEffects -> World.spawnQueue -> World.update), animate, and walk where
 * the server moves them.
 */
public class WorldUnitsTest {
    private static MapServer server;

    @BeforeClass
    public static void enter() throws Exception {
        server = MapServer.enterMap();
    }

    @Test
    public void aMonsterAndAnNpcTheServerSendsJoinTheWorldAndAnimate() throws Exception {
        // 4: monster 1000 of type 1 at 336, 240; 1: npc 500 (kind 2) at 168, 216.
        server.send(4, MapServer.hex("03 e8 00 01 01 50 00 f0 00 01 00 00 00 3c 00 00 00 3c 00 00 00 00 00"));
        server.send(1, MapServer.hex("02 01 f4 00 a8 00 d8"));
        final Actor monster = await(1000, (byte) 1);
        final Actor npc = await(500, (byte) 2);
        assertTrue(monster instanceof Entity);
        assertEquals(336, monster.x);
        assertEquals(60, monster.hp);
        assertTrue(npc instanceof Npc);
        assertEquals(168, npc.x);
        assertEquals(216, npc.y);
        // The game asks the server who the new npc is: 16, byte kind, short id.
        boolean asked = false;
        for (DataInputStream info; !asked && (info = server.await(16, 3000)) != null;) {
            info.readByte();
            asked = info.readShort() == 500;
        }
        assertTrue("the game did not ask about the npc", asked);
        // Frames advance: the monster's frame of its frame table, the npc's pose.
        final HashSet monsterFrames = new HashSet();
        final HashSet npcPoses = new HashSet();
        for (int i = 0; i < 16; ++i) {
            final int[] row = monster.animations[monster.state];
            monsterFrames.add(new Integer(row[Math.min(monster.frameIndex, row.length - 1)]));
            npcPoses.add(new Integer(npc.pose));
            GameHost.frames(1);
        }
        assertTrue("the monster does not animate", monsterFrames.size() > 1);
        assertTrue("the npc does not animate", npcPoses.size() > 1);
    }

    @Test
    public void actorsWalkWhereTheServerMovesThem() throws Exception {
        // 4: monster 1001 at 336, 288; 1: player 7 (kind 0) at 200, 300, npc 501 at 120, 150.
        server.send(4, MapServer.hex("03 e9 00 01 01 50 01 20 00 01 00 00 00 3c 00 00 00 3c 00 00 00 00 00"));
        server.send(1, MapServer.hex("00 00 07 00 c8 01 2c 02 01 f5 00 78 00 96"));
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
        assertTrue(World.units.indexOf(actor) >= 0);
        return actor;
    }

    private static boolean walksTo(final Actor actor, final int x, final int y) throws InterruptedException {
        return GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return actor.x == x && actor.y == y;
            }
        }, 3000);
    }
}
