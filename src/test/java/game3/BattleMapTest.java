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
        // map 2, a battle map (type 3) of the town's cells: the hero at 240, 240, one spawn
        // point (the hero's tile) and the map's title before its name
        final byte[] grid = MapServer.cells();
        final byte[] data = MapServer.mapData(MapServer.WIDE, MapServer.HIGH, grid);
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        final DataOutputStream o = new DataOutputStream(body);
        o.writeShort(2);
        o.writeByte(0);
        o.writeByte(0);
        o.writeShort(240);
        o.writeShort(240);
        o.writeInt(120);
        o.writeInt(120);
        o.writeInt(60);
        o.writeInt(60);
        o.writeByte(1);
        o.writeByte(3);
        o.writeInt(data.length);
        o.write(data);
        o.writeInt(grid.length);
        o.write(grid);
        o.writeByte(0);
        o.writeByte(0);
        o.writeShort(0);
        o.writeByte(-1);
        o.writeByte(0);
        o.writeByte(0);
        o.writeByte(1);
        o.writeByte(10);
        o.writeByte(10);
        o.writeUTF("Arena");
        o.writeUTF("Arena");
        final byte[] battle = body.toByteArray();
        GameHost.send(-5, battle);
        GameHost.send(21, MapServer.hex("00 00 00 f0 00 f0 00 00 00 78 00 00 00 78 00 00 00 3c 00 00 00 3c 00 00 00"));
        // the loading screen shows until the level has started
        GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return Game.currentScreen == Game.loadingScreen;
            }
        }, 5000);
        GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return Game.currentScreen == Game.playScreen;
            }
        }, 10000);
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
        // the hero fights on: each of its hits takes 8 of the 70
        assertEquals(0, (70 - monster.hp) % 8);
        assertTrue(monster.hp < 70);
    }

    @Test
    public void allysSkillTakesATenthOfTheTargetsMaxHp() throws Exception {
        final Hero hero = World.session;
        // the hero's own fight (its quick slot) stays out of this one
        Hero.slotGrid[Hero.team][0].currentEntity = null;
        // out of the ally's sight of the other test's monster, still in view
        final Actor monster = BattleScene.spawnMonster(2002, hero.x, hero.y + 180, 90, 100);
        // another player next to it, then its skills (cmd 22: id, count, skill ids)
        final ByteArrayOutputStream player = new ByteArrayOutputStream();
        final DataOutputStream o = new DataOutputStream(player);
        o.writeByte(0);
        o.writeShort(7);
        o.writeShort(hero.x - 40);
        o.writeShort(hero.y + 180);
        GameHost.send(1, player.toByteArray());
        GameHost.send(22, MapServer.hex("00 07 01 00 09"));

        assertTrue("the ally's hit shows no number", BattleScene.showsSoon("10", 15000));
        assertEquals(80, monster.hp);
    }
}
