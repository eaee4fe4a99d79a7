/*
 * Checks that map effects run to completion. A server report (command 26) must add an effect of
 * type 56 to World.enemies; it has to finish within three seconds and leave the reported monster
 * visible at the reported spot. A basic attack with skill 0 makes a shot that must steer toward a
 * target off its heading and finish once the hit number appears. Both tests share the map entered
 * once before the class.
 */
package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Effects on the map run their course and end: an effect the server reports (an Enemy World
 * adds) and the homing shot of the basic attack (skill 0), which steers to its target.
 */
public class EffectTest {
    @BeforeClass
    public static void enterMap() throws Exception {
        BattleScene.enter();
    }

    /**
     * Scans from the last entry back, so when several match, the one latest in the list is
     * returned; null when none has the type.
     */
    private static Enemy effectOfType(final int type) {
        for (int i = World.enemies.size() - 1; i >= 0; --i) {
            final Object sprite = World.enemies.get(i);
            if (sprite instanceof Enemy && ((Enemy) sprite).type == type) {
                return (Enemy) sprite;
            }
        }
        return null;
    }

    @Test
    public void teleportTheServerReportsMovesTheActorAndEnds() throws Exception {
        final Hero hero = World.session;
        final Actor monster = BattleScene.spawnMonster(1101, hero.x + 40, hero.y, 60, 60);

        // The offsets 100 and 30 are the ones checked below against the monster's last position.
        GameHost.send(26, MapServer.body((short) 1101, (byte) 1, (short) (hero.x + 100), (short) (hero.y + 30)));

        final Enemy teleport = effectOfType(56);
        assertNotNull("no effect for the report", teleport);
        assertTrue("the effect did not end", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return teleport.finished;
            }
        }, 3000));
        assertEquals(hero.x + 100, monster.lastX);
        assertEquals(hero.y + 30, monster.lastY);
        assertFalse("the actor stays hidden", monster.hidden);
    }

    @Test
    public void homingShotTurnsToATargetBesideItsHeadingAndHitsIt() throws Exception {
        final Hero hero = World.session;
        // the hero faces right; the monster stands below it
        hero.direction = 2;
        BattleScene.spawnMonster(1102, hero.x, hero.y + 120, 60, 60);

        hero.beginAttack(new SlotItem((short) 0, (short) 0), BattleScene.hit(1102, 7, 53));

        final BossStage shot = BattleScene.awaitStageAt(1102);
        assertNotNull(shot);
        // Seven is the damage passed to BattleScene.hit, so seeing it means the shot landed.
        assertTrue("the shot did not reach the target", BattleScene.showsSoon("7", 5000));
        assertTrue(shot.finished);
    }
}
