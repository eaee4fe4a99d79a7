package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The hero's attacks in the town map: the attack reaches the server and plays its skill's stage,
 * a hit lowers the monster's HP and shows its damage, and what the server reports about hits
 * reaches the monster and the hero's running stage.
 */
public class SkillHitTest {
    @BeforeClass
    public static void enterMap() throws Exception {
        BattleScene.enter();
    }

    /** The hero casts skill 53 (a bolt) at a new monster of that id at x, y; returns its stage. */
    private static BossStage castAt(final int monsterId, final int x, final int y) throws Exception {
        // Each monster starts at 60 HP.
        BattleScene.spawnMonster(monsterId, x, y, 60, 60);
        // beginAttack casts directly, without key 1 or a quick slot.
        World.session.beginAttack(new SlotItem((short) 53, (short) 53), BattleScene.hit(monsterId, 12, 48));
        final BossStage stage = BattleScene.awaitStageAt(monsterId);
        assertNotNull(stage);
        return stage;
    }

    /** 27: the server's report of the hero's cast of skill 53 at the monster. */
    private static byte[] castReport(final int monsterId) throws Exception {
        final Actor monster = Actor.find(monsterId, (byte) 1);
        // The report gives the monster's own position as the cast point.
        return MapServer.body((short) World.session.id, (byte) 0, (short) 53, (short) 0, (byte) 0, (short) monster.x,
                (short) monster.y, (byte) 0);
    }

    @Test
    public void keyOneCastsTheSlottedSkillAtTheTargetSendsItAndPlaysThatSkill() throws Exception {
        final Hero hero = World.session;
        World.target = BattleScene.spawnMonster(1001, hero.x + 60, hero.y, 60, 60);
        BattleScene.slotBolt(200);
        BattleScene.server.clear();

        GameHost.key('1');

        final DataInputStream sent = BattleScene.server.await(42, 3000);
        assertNotNull("the attack sent no skill message", sent);
        // The slotted bolt sends skill 9, then one target, 1001.
        assertEquals(9, sent.readShort());
        assertEquals(1, sent.readByte());
        assertEquals(1001, sent.readShort());
        assertEquals(1, sent.readByte());
        final BossStage stage = BattleScene.awaitStageAt(1001);
        assertNotNull("the attack put no skill stage on the map", stage);
        assertEquals("the stage plays another skill", 9, stage.type);
    }

    @Test
    public void boltLowersTheHpAtOnceAndShowsTheDamageWhenItHasFlownToTheTarget() throws Exception {
        final Hero hero = World.session;
        // At 96 away the bolt is still flying when the HP has already dropped.
        final Actor monster = BattleScene.spawnMonster(1002, hero.x + 96, hero.y, 60, 60);

        hero.beginAttack(new SlotItem((short) 9, (short) 9), BattleScene.hit(1002, 15, 45));

        final BossStage stage = BattleScene.awaitStageAt(1002);
        assertNotNull(stage);
        assertTrue(GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                // The hit takes 15 of the 60 HP at once: 60 - 15 = 45.
                return monster.hp == 45;
            }
        }, 2000));
        assertFalse("the bolt ended before it reached the target", stage.finished);
        // The number is not shown until the bolt arrives.
        assertFalse(BattleScene.shows("15"));
        assertTrue("no damage number when the bolt arrived", BattleScene.showsSoon("15", 3000));
        assertTrue(stage.finished);
    }

    @Test
    public void hpTheServerReportsReplacesTheMonstersAndShowsTheChange() throws Exception {
        final Actor monster = BattleScene.spawnMonster(1003, World.session.x - 60, World.session.y, 60, 60);

        // The body reports 45 of 60 HP for monster 1003, so the change shown is 45 - 60 = -15.
        GameHost.send(28, MapServer.body((short) 1003, (byte) 1, 45, 60, (short) -1, (short) 0));

        assertTrue("no number for the change", BattleScene.showsSoon("-15", 3000));
        assertEquals(45, monster.hp);
    }

    @Test
    public void serversReportOfTheHerosCastGoesToTheStageThatPlaysIt() throws Exception {
        // skill 53, a bolt too: the other tests' stages of skill 9 may still fly
        final BossStage stage = castAt(1004, World.session.x + 200, World.session.y);

        GameHost.send(27, castReport(1004));

        // At 200 away the stage is still running when the report comes.
        assertFalse(stage.finished);
        assertTrue("the running stage did not take the report", stage.handled);
    }

    @Test
    public void aStageThatHasFinishedTakesNoReport() throws Exception {
        // At 60 away the stage finishes within the wait below.
        final BossStage stage = castAt(1005, World.session.x + 60, World.session.y);
        assertTrue(GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return stage.finished;
            }
        }, 3000));

        GameHost.send(27, castReport(1005));

        assertFalse("a finished stage took the report", stage.handled);
    }
}
