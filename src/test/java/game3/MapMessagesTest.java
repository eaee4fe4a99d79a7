package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Entering a map and what the server then says about the things on it, fed to the game through
 * its socket and NetworkHandler.dispatch: the hero, the map, the level start, monsters and npcs
 * appearing and animating, their moves and deaths.
 */
public class MapMessagesTest {
    /** What the game sent after the hero came (command, then body, per request). */
    private static Vector afterHero;

    @BeforeClass
    public static void enterMap() throws Exception {
        GameHost.start();
        GameHost.serve();
        // The account's character list, then the chosen character's hero.
        GameHost.send(-4, MapServer.hex(MapServer.CHARACTER));
        GameHost.send(0, MapServer.hex(MapServer.HERO));
        afterHero = requests();
        GameHost.send(-5, MapServer.mapInfo(1, 0));
        GameHost.send(21, MapServer.levelStart(240, 240));
    }

    @Test
    public void enteringAMapPlacesTheHeroOnIt() throws Exception {
        Hero hero = World.session;
        assertEquals(1, hero.id);
        assertEquals("Luffo", hero.name);
        assertEquals(120, hero.maxHp);
        assertEquals(60, hero.mp);
        assertSame(hero, Actor.find(1, (byte) 0));
        // The hero asks for its setup once: send(0, 1) .. send(0, 5).
        int next = 1;
        for (int i = 0; i < afterHero.size(); i += 2) {
            byte[] body = (byte[]) afterHero.elementAt(i + 1);
            if (((Byte) afterHero.elementAt(i)).byteValue() == 26) {
                assertEquals(0, body[0]);
                assertEquals(next++, body[1]);
            }
        }
        assertEquals(6, next);

        assertEquals(1, Game.map.mapId);
        assertEquals(40, Game.map.tilesWide);
        assertEquals(25, Game.map.tilesHigh);
        assertEquals(240, hero.x);
        assertEquals(240, hero.y);
        assertEquals("Harbor Village", BarDraw.mapName);
        assertEquals(1, Audio.exits.size());
        Bullet exit = (Bullet) Audio.exits.get(0);
        assertEquals("Sandy Coast", exit.label);
        assertEquals("an exit at the right edge points right", 1, exit.side);
        assertTrue(LevelController.active);
    }

    @Test
    public void aSpawnedMonsterAndANamedNpcJoinTheWorld() throws Exception {
        // The monster table (-11, table 15) names type 1 "Crab"; the spawn message names none.
        GameHost.send(-11, MapServer.hex("0f 00 01 00 01 00 04 43 72 61 62 01 00 00 00 3c 00 01"));
        final Entity monster = (Entity) BattleScene.spawnMonster(1000, 336, 240, 60, 60);
        assertNotNull(monster);
        assertTrue(World.units.indexOf(monster) >= 0);
        assertEquals("Crab", monster.name);
        assertEquals(336, monster.x);
        assertEquals(60, monster.maxHp);
        assertEquals(1, monster.typeId);

        requests();
        GameHost.send(1, MapServer.hex("02 01 f4 00 a8 00 d8"));
        assertTrue("the npc was not made", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return Actor.find(500, (byte) 2) != null;
            }
        }, 5000));
        final Actor npc = Actor.find(500, (byte) 2);
        assertTrue(npc instanceof Npc);
        assertTrue(World.units.indexOf(npc) >= 0);
        assertEquals(168, npc.x);
        assertEquals(216, npc.y);
        Vector asked = requests();
        assertTrue("no one asked for the npc", asked.indexOf(new Byte((byte) 16)) >= 0);
        byte[] question = (byte[]) asked.elementAt(asked.indexOf(new Byte((byte) 16)) + 1);
        assertEquals(500, ((question[1] & 0xff) << 8) | (question[2] & 0xff));

        GameHost.send(-10, MapServer.hex("01 f4 02 02 00 00 00 00 00 0a 53 68 6f 70 6b 65 65 70 65 72 00 01 00 00"
                + " 00 64 00 00 00 64 ff ff 00 00 01 00"));
        assertEquals("Shopkeeper", npc.name);
        assertEquals(100, npc.maxHp);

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
    public void aMonsterMovesAndDies() throws Exception {
        final Actor monster = BattleScene.spawnMonster(1001, 300, 200, 60, 60);
        GameHost.send(6, MapServer.body((short) 1001, (byte) 1, 360, 200));
        assertEquals(360, monster.targetX);
        assertTrue("it does not walk there", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return monster.x == 360;
            }
        }, 5000));

        // Killed by the hero (id 1, kind 0), who is given 5 exp; the hero's target drops it.
        World.target = monster;
        GameHost.send(7, MapServer.hex("00 01 00 03 e9 01 00 05"));
        assertEquals(0, monster.hp);
        assertEquals("it did not fall", 4, monster.state);
        assertTrue("the fallen monster counts as alive", monster.isDead());
        assertTrue(GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return World.target == null;
            }
        }, 2000));
        assertEquals("the killer's exp", 5, World.session.exp);
        assertTrue("the fallen monster stays", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return Actor.find(1001, (byte) 1) == null;
            }
        }, 5000));
    }

    /**
     * What the game sent since the last call (command Byte, then body byte[], per request), up to
     * the stop request sent here as a marker.
     */
    private static Vector requests() throws Exception {
        Network.getInstance().sendStop();
        Vector sent = new Vector();
        while (true) {
            byte command = GameHost.fromGame.readByte();
            byte[] body = new byte[GameHost.fromGame.readInt()];
            GameHost.fromGame.readFully(body);
            if (command == 11 && body.length == 0) {
                return sent;
            }
            sent.addElement(new Byte(command));
            sent.addElement(body);
        }
    }
}
