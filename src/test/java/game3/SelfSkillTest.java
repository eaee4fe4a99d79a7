package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/**
 * A self skill (kind 2) of the hero's book, switched on among the game settings' skills, is cast
 * by the hero on itself while it fights: the cast names the hero as its target.
 */
public class SelfSkillTest {
    private static final int DOWN = -2;
    private static final int RIGHT = -4;
    private static final int FIRE = -5;
    private static final int SOFT_LEFT = -6;

    /** A skill template of the attribute table (type 102) and the skill's entry in the book (-32). */
    private static void skill(final int id, final int kind, final int state, final int targetType) throws Exception {
        final ByteArrayOutputStream table = new ByteArrayOutputStream();
        final DataOutputStream t = new DataOutputStream(table);
        // This is a type 2 attribute table with one template. The fields follow the same order as
        // SkillChoiceTest.template, with the target type where that one always writes 3.
        t.writeByte(2);
        t.writeShort(1);
        t.writeShort(id);
        t.writeByte(102);
        t.writeUTF("skill " + id);
        t.writeShort(id);
        t.writeByte(0);
        t.writeByte(0);
        t.writeInt(0);
        t.writeInt(5); // mana
        t.writeShort(id); // cooldown key
        t.writeInt(1000);
        t.writeByte(targetType);
        t.writeByte(1);
        GameHost.send(-11, table.toByteArray());
        GameHost.send(-32, MapServer.bookEntry(id, kind, state, "skill " + id));
    }

    @Test
    public void aSelfSkillSwitchedOnInTheGameSettingsIsCastOnTheHeroWhileItFights() throws Exception {
        BattleScene.enter();
        GameHost.key(-1); // a key was used: the screens take keys
        final Hero hero = World.session;
        skill(401, 1, 1, 3); // an attack, into the first quick slot
        skill(402, 2, 0, 2); // a heal, in the book only
        // The result is not checked, so a timeout lets the test go on without the entries.
        GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return CharacterClass.find((short) 402) != null && Hero.slotGrid[Hero.team][0].currentEntity != null;
            }
        }, 3000);
        // the server's auto mode for the hero (-71): its skills may now be cast by themselves
        GameHost.send(-71, new byte[] {1, (byte) (hero.id >> 8), (byte) hero.id, 0, -1, -1, -1, -1});

        // Settings -> Game settings: the heal's row (after the seven settings) switched on, OK
        Game.playScreen.settingsButton.press();
        GameHost.key(FIRE);
        assertTrue("the game settings did not open", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return Game.currentScreen instanceof ThirdOptionScreen;
            }
        }, 3000));
        // ROWS presses of down pass the settings rows and land on the heal's row. Right then
        // switches it on, and the left soft key is OK.
        for (int i = 0; i < ThirdOptionScreen.ROWS; ++i) {
            GameHost.key(DOWN);
        }
        GameHost.key(RIGHT);
        GameHost.key(SOFT_LEFT);
        assertTrue(GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return Game.currentScreen == Game.playScreen;
            }
        }, 3000));

        // the hero fights a monster (key 1): on the way it casts the heal on itself
        World.target = BattleScene.spawnMonster(1401, hero.x + 40, hero.y, 500, 500);
        BattleScene.server.clear();
        GameHost.key('1');
        DataInputStream cast;
        // Casts of other skills, such as the attack 401, are skipped. readShort takes the id, so
        // the reads below start at the target count. A timeout returns null and ends the loop.
        while ((cast = BattleScene.server.await(42, 5000)) != null && cast.readShort() != 402) {
        }
        assertTrue("the self skill was not cast", cast != null);
        assertEquals("targets", 1, cast.readByte());
        // The only target is the hero itself.
        assertEquals("not cast on the hero", hero.id, cast.readShort());
        assertEquals(0, cast.readByte());
    }
}
