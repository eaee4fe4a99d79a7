package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The battle map (type 3) as the server sends it: the client tells the server the field is set up
 * (22), the hero fights there on its own with its quick slot and keeps in sync (10), and each
 * player met there joins (17) and fights with the skills the server names (22).
 */
public class BattleFieldTest {
    private static MapServer server;

    @BeforeClass
    public static void enterField() throws Exception {
        server = MapServer.enterMap();
        // the class attack in the first quick slot (kind 1, state 1)
        GameHost.send(-32, MapServer.bookEntry(1, 1, 1, "Slash"));
        // The slot is filled before the field opens, and what came before is cleared only then, so
        // the awaits below meet only what the client sends on the battle map.
        server.clear();
        GameHost.send(-5, MapServer.mapInfo(4, 3));
        server.placeHero(240, 240);
    }

    @Test
    public void theHeroFightsTheMonstersThereOnItsOwn() throws Exception {
        final DataInputStream ready = server.await(22, 3000);
        assertNotNull("the client did not say the field is set up", ready);
        // The field-ready message carries one byte, 0.
        assertEquals(0, ready.readByte());
        // Placed 60 px right of the hero, so the hero's own fight finds it nearby without the hero
        // moving.
        final Actor crab = BattleScene.spawnMonster(3001, World.session.x + 60, World.session.y, 60, 60);
        final DataInputStream hit = server.await(42, 8000);
        assertNotNull("the hero did not fight on its own", hit);
        // The 42 message reads a short 1, a byte 1, then the target's id, which must be the
        // crab's.
        assertEquals(1, hit.readShort());
        assertEquals(1, hit.readByte());
        assertEquals(crab.id, hit.readShort());
        // The sync may come well after the hit, so it gets 10 s.
        assertNotNull("the client did not sync", server.await(10, 10000));
    }

    @Test
    public void aPlayerMetThereJoinsTheFightWithTheSkillsTheServerNames() throws Exception {
        // a player (2) stands across the field; the client asks who it is (16) and is told (-10)
        GameHost.send(1, MapServer.hex("00 00 02 03 60 01 e0"));
        assertNotNull("the client did not ask about the player", server.await(16, 3000));
        final ByteArrayOutputStream info = new ByteArrayOutputStream();
        final DataOutputStream o = new DataOutputStream(info);
        o.write(MapServer.hex("00 02 00 00 02 00 00 00"));
        o.writeUTF("Nana");
        o.write(MapServer.hex("00 02 00 00 00 78 00 00 00 78 01 00"));
        GameHost.send(-10, info.toByteArray());
        final DataInputStream join = server.await(17, 3000);
        assertNotNull("the player did not join the fight", join);
        // The join names the player by the id 2 it stands under.
        assertEquals(2, join.readShort());
        // the server names its skills (22: id, count, skill ids)
        GameHost.send(22, MapServer.hex("00 02 01 00 03"));
        // Kind 0 looks up a player; monsters are kind 1.
        final Actor nana = Actor.find(2, (byte) 0);
        assertTrue(nana.inBattle);
        assertEquals(1, nana.skills.length);
        assertEquals(3, nana.skills[0]);
    }
}
