package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import game3.com.silvershield.onepiece.EntityList;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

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

    private static EntityList hit(final int monsterId, final int damage, final int hpLeft) {
        final SpawnEntry entry = new SpawnEntry((short) monsterId, (byte) 1);
        entry.setValues(damage, hpLeft);
        final EntityList hits = new EntityList();
        hits.add(entry);
        return hits;
    }

    @Test
    public void keyOneCastsTheSlottedSkillAtTheTargetSendsItAndPlaysThatSkill() throws Exception {
        final Hero hero = World.session;
        World.target = BattleScene.spawnMonster(1001, hero.x + 60, hero.y, 60, 60);
        final CharacterClass bolt = new CharacterClass((short) 9, (short) 0, (short) -1, (byte) 1, (byte) 0, "Bolt",
                (short) 100, (short) 100, (short) 0);
        bolt.range = 200;
        Hero.cacheA.add(bolt);
        Hero.slotGrid[Hero.team][0].setEntity(new SlotItem((short) 9, (short) 9), (short) 0);
        BattleScene.server.clear();

        GameHost.key('1');

        final DataInputStream sent = BattleScene.server.await(42, 3000);
        assertNotNull("the attack sent no skill message", sent);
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
        final Actor monster = BattleScene.spawnMonster(1002, hero.x + 96, hero.y, 60, 60);

        hero.beginAttack(new SlotItem((short) 9, (short) 9), hit(1002, 15, 45));

        final BossStage stage = BattleScene.awaitStageAt(1002);
        assertNotNull(stage);
        assertTrue(GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return monster.hp == 45;
            }
        }, 2000));
        assertFalse("the bolt ended before it reached the target", stage.finished);
        assertFalse(BattleScene.shows("15"));
        assertTrue("no damage number when the bolt arrived", BattleScene.showsSoon("15", 3000));
        assertTrue(stage.finished);
    }

    @Test
    public void hpTheServerReportsReplacesTheMonstersAndShowsTheChange() throws Exception {
        final Actor monster = BattleScene.spawnMonster(1003, World.session.x - 60, World.session.y, 60, 60);
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        final DataOutputStream o = new DataOutputStream(body);
        o.writeShort(1003);
        o.writeByte(1);
        o.writeInt(45);
        o.writeInt(60);
        o.writeShort(-1);
        o.writeShort(0);

        GameHost.send(28, body.toByteArray());

        assertTrue("no number for the change", BattleScene.showsSoon("-15", 3000));
        assertEquals(45, monster.hp);
    }

    @Test
    public void serversReportOfTheHerosCastGoesToTheStageThatPlaysIt() throws Exception {
        final Hero hero = World.session;
        final Actor monster = BattleScene.spawnMonster(1004, hero.x + 200, hero.y, 60, 60);
        // skill 53, a bolt too: the other tests' stages of skill 9 may still fly
        hero.beginAttack(new SlotItem((short) 53, (short) 53), hit(1004, 12, 48));
        final BossStage stage = BattleScene.awaitStageAt(1004);
        assertNotNull(stage);
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        final DataOutputStream o = new DataOutputStream(body);
        o.writeShort(hero.id);
        o.writeByte(0);
        o.writeShort(53);
        o.writeShort(0);
        o.writeByte(0);
        o.writeShort(monster.x);
        o.writeShort(monster.y);
        o.writeByte(0);

        GameHost.send(27, body.toByteArray());

        assertFalse(stage.finished);
        assertTrue("the running stage did not take the report", stage.handled);
    }

    @Test
    public void aStageThatHasFinishedTakesNoReport() throws Exception {
        final Hero hero = World.session;
        final Actor monster = BattleScene.spawnMonster(1005, hero.x + 60, hero.y, 60, 60);
        hero.beginAttack(new SlotItem((short) 53, (short) 53), hit(1005, 12, 48));
        final BossStage stage = BattleScene.awaitStageAt(1005);
        assertNotNull(stage);
        assertTrue(GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return stage.finished;
            }
        }, 3000));
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        final DataOutputStream o = new DataOutputStream(body);
        o.writeShort(hero.id);
        o.writeByte(0);
        o.writeShort(53);
        o.writeShort(0);
        o.writeByte(0);
        o.writeShort(monster.x);
        o.writeShort(monster.y);
        o.writeByte(0);

        GameHost.send(27, body.toByteArray());

        assertFalse("a finished stage took the report", stage.handled);
    }
}
