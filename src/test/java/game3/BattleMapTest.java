package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        GameHost.send(-5, MapServer.mapInfo(2, 3));
        BattleScene.server.placeHero(240, 240);
    }

    @Test
    public void herosSkillTakesATenthOfTheTargetsMaxHp() throws Exception {
        final Hero hero = World.session;
        final Actor monster = BattleScene.spawnMonster(2001, hero.x + 40, hero.y, 70, 80);
        // A range of 300 reaches the monster 40 px away.
        BattleScene.slotBolt(300);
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
        // the map's one wander point, where an idle ally roams, lies by the monster
        Actor.spawnPoints[0][0] = (byte) (monster.x / Audio.tileSize);
        // Tile indexes are narrowed to a byte, so the monster must stand within 127 tiles of the
        // origin.
        Actor.spawnPoints[0][1] = (byte) (monster.y / Audio.tileSize);
        // another player next to it, then its skills (cmd 22: id, count, skill ids)
        GameHost.send(1, MapServer.body((byte) 0, (short) 7, (short) (hero.x - 40), (short) (hero.y + 180)));
        // Sent after the body of player 7, under the same id.
        GameHost.send(22, MapServer.hex("00 07 01 00 09"));

        // 15 s: the ally has to wander to the monster before it casts.
        assertTrue("the ally's hit shows no number", BattleScene.showsSoon("10", 15000));
        // Max hp 100 gives 10 a hit: 90 - 10 = 80, exactly one hit by the time the number shows.
        assertEquals(80, monster.hp);
    }
}
