package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A battle map (map type 3): the client works the hits out itself, a tenth of the target's max hp
 * a hit, for the hero's skills and for the other players' skills that their AI casts.
 */
public class BattleMapTest {
    @BeforeClass
    public static void enterBattleMap() throws Exception {
        BattleScene.enter();
        // The town map's body with map type 3 and the battle map's part: its spawn points (one,
        // the hero's tile) and its title, before the map name.
        final byte[] town = MapServer.mapInfo(MapServer.cells());
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        final DataOutputStream o = new DataOutputStream(body);
        o.write(town, 0, town.length - 16);
        o.writeByte(1);
        o.writeByte(10);
        o.writeByte(10);
        o.writeUTF("Arena");
        o.writeUTF("Arena");
        final byte[] battle = body.toByteArray();
        battle[25] = 3;
        BattleScene.send(-5, battle);
        BattleScene.send(21, MapServer.hex("00 00 00 f0 00 f0 00 00 00 78 00 00 00 78 00 00 00 3c 00 00 00 3c 00 00 00"));
        GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return Game.currentScreen == Game.playScreen;
            }
        }, 5000);
    }

    @Test
    public void herosSkillTakesATenthOfTheTargetsMaxHp() throws Exception {
        final Hero hero = World.session;
        final Actor monster = BattleScene.spawnMonster(2001, hero.x + 40, hero.y, 70, 80);
        final CharacterClass bolt = new CharacterClass((short) 9, (short) 0, (short) -1, (byte) 1, (byte) 0, "Bolt",
                (short) 100, (short) 100, (short) 0);
        bolt.range = 300;
        Hero.cacheA.add(bolt);
        Hero.slotGrid[Hero.team][0].setEntity(new SlotItem((short) 9, (short) 9), (short) 0);
        World.target = monster;

        // on a battle map the keys do not cast: the hero's fight (auto mode) uses the slot
        hero.useSlot(0);

        assertTrue("no damage number", BattleScene.showsSoon("8", 5000));
        assertEquals(62, monster.hp);
    }

    @Test
    public void allysSkillTakesATenthOfTheTargetsMaxHp() throws Exception {
        final Hero hero = World.session;
        // out of the ally's sight of the other test's monster, still in view
        final Actor monster = BattleScene.spawnMonster(2002, hero.x, hero.y + 180, 90, 100);
        // another player next to it, then its skills (cmd 22: id, count, skill ids)
        final ByteArrayOutputStream player = new ByteArrayOutputStream();
        final DataOutputStream o = new DataOutputStream(player);
        o.writeByte(0);
        o.writeShort(7);
        o.writeShort(hero.x - 40);
        o.writeShort(hero.y + 180);
        BattleScene.send(1, player.toByteArray());
        BattleScene.send(22, MapServer.hex("00 07 01 00 09"));

        assertTrue("the ally's hit shows no number", BattleScene.showsSoon("10", 15000));
        assertEquals(80, monster.hp);
    }
}
