/*
 * Drives the hero's skills through server messages sent with GameHost.send, and checks the game's
 * replies caught by BattleScene.server.await, which waits up to a timeout for one command. The
 * attribute table is sent once before all tests. slot() resets what tests share: it removes the
 * monsters met so far and all three template skills, then puts one skill into the first quick
 * slot. entry() and autoMode() send the server's answers to the game's requests. The reply stream
 * is cleared before each key press and awaited after it.
 */
package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The hero's skills: their cast figures come with the attribute table's skill templates, a cast
 * costs mana and waits for its cooldown, an area skill takes the monsters around its target, the
 * skill chosen in the menu is the one key 1 casts, an entry sent again replaces the old one, and
 * "Auto attack" goes on and off as the server says.
 */
public class SkillChoiceTest {
    /**
     * Key codes for moving down and confirming in the popup menu.
     */
    private static final int DOWN = -2;
    private static final int FIRE = -5;

    @BeforeClass
    public static void enterMap() throws Exception {
        BattleScene.enter();
        // the attribute table (-11 type 2) with three skill templates (type 102)
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        final DataOutputStream o = new DataOutputStream(body);
        o.writeByte(2);
        // The record count must equal the three template() calls below.
        o.writeShort(3);
        // Slash costs 10 mana and uses cooldown key 21 for 1500 ms, which the first test reads
        // through DamagePopup.getOrCreate(21). Whirlwind's three targets are what the area test
        // expects. Cannon costs no mana.
        template(o, 201, "Slash", 10, 21, 1500, 1);
        template(o, 202, "Whirlwind", 10, 22, 1000, 3);
        template(o, 203, "Cannon", 0, 23, 1000, 1);
        GameHost.send(-11, body.toByteArray());
    }

    /**
     * Writes one type-102 record field by field; the order and widths must match what the game
     * reads, or later records shift.
     */
    private static void template(final DataOutputStream o, final int id, final String name, final int mana,
            final int cooldownId, final int cooldownTime, final int maxTargets) throws Exception {
        o.writeShort(id);
        o.writeByte(102);
        o.writeUTF(name);
        o.writeShort(id);
        o.writeByte(0);
        o.writeByte(0);
        o.writeInt(0);
        o.writeInt(mana);
        o.writeShort(cooldownId);
        o.writeInt(cooldownTime);
        o.writeByte(3);
        o.writeByte(maxTargets);
    }

    /** -32: the skill leaves the book and its slots (method 3), or comes in (method 1). */
    private static void entry(final int method, final int id, final int state) throws Exception {
        // Method 1 sends a whole kind-1 book entry with its state; any other method sends just the
        // method byte and the id.
        GameHost.send(-32, method == 1 ? MapServer.bookEntry(id, 1, state, "skill " + id) : MapServer.body((byte) method, (short) id));
    }

    /** The server puts this skill alone into the first quick slot; the monsters met so far go. */
    private static void slot(final int id) throws Exception {
        // Iterates backwards, so that if handling 13 takes a unit out of World.units, the indices
        // still to visit stay valid.
        for (int i = World.units.size() - 1; i >= 0; --i) {
            final Actor monster = (Actor) World.units.get(i);
            if (monster.kind == 1) {
                GameHost.send(13, new byte[] { (byte) (monster.id >> 8), (byte) monster.id, 1 });
            }
        }
        entry(3, 201, 0);
        entry(3, 202, 0);
        entry(3, 203, 0);
        // State 1 puts the skill into the first quick slot; state 0 would leave it in the book
        // only.
        entry(1, id, 1);
        // Waits up to 3000 ms for the hero to leave state 2; the result is not checked, so a
        // timeout lets the test go on.
        GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return World.session.state != 2;
            }
        }, 3000);
    }

    /** -71: the hero's auto mode. */
    private static void autoMode(final int mode) throws Exception {
        // The body is byte 1, the hero's id as a short, byte 0, then the mode.
        GameHost.send(-71, MapServer.body((byte) 1, (short) World.session.id, (byte) 0, mode));
    }

    @Test
    public void aSkillCostsItsManaAndWaitsForItsCooldown() throws Exception {
        slot(201);
        final Hero hero = World.session;
        World.target = BattleScene.spawnMonster(1101, hero.x + 40, hero.y, 500, 500);
        final int mp = hero.mp;
        BattleScene.server.clear();

        GameHost.key('1');

        final DataInputStream sent = BattleScene.server.await(42, 3000);
        assertNotNull("the skill was not cast", sent);
        assertEquals(201, sent.readShort());
        assertTrue("the cast took no mana", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                // This is Slash's 10 mana, so an mp of 50 must become 40.
                return World.session.mp == mp - 10;
            }
        }, 2000));
        assertFalse("the skill's cooldown did not start", DamagePopup.getOrCreate(21).isExpired());
        BattleScene.server.clear();
        GameHost.key('1');
        // Within 500 ms of the first cast, the 1500 ms cooldown still runs, so no 42 may come.
        assertNull("cast again while cooling down", BattleScene.server.await(42, 500));
        assertTrue(GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return DamagePopup.getOrCreate(21).isExpired();
            }
        }, 3000));
        GameHost.key('1');
        assertNotNull("not cast once the cooldown was over", BattleScene.server.await(42, 3000));
    }

    @Test
    public void anAreaSkillHitsTheMonstersAroundItsTarget() throws Exception {
        slot(202);
        final Hero hero = World.session;
        World.target = BattleScene.spawnMonster(1201, hero.x + 40, hero.y, 500, 500);
        BattleScene.spawnMonster(1202, hero.x + 90, hero.y, 500, 500);
        BattleScene.spawnMonster(1203, hero.x + 130, hero.y, 500, 500);
        BattleScene.spawnMonster(1204, hero.x + 400, hero.y, 500, 500);
        BattleScene.server.clear();

        GameHost.key('1');

        final DataInputStream sent = BattleScene.server.await(42, 3000);
        assertNotNull("the skill was not cast", sent);
        assertEquals(202, sent.readShort());
        assertEquals("targets", 3, sent.readByte());
        int ids = 0;
        // Ids are summed because the order of targets isn't checked: 1201 + 1202 + 1203 = 3606,
        // and the monster 400 pixels away must be left out.
        for (int i = 0; i < 3; ++i) {
            ids += sent.readShort();
            sent.readByte();
        }
        assertEquals("not the target and the two beside it", 1201 + 1202 + 1203, ids);
    }

    @Test
    public void theSkillChosenInTheMenuIsTheOneKeyOneCasts() throws Exception {
        slot(201);
        BattleScene.server.clear();

        Game.playScreen.skillsButton.press();
        // down to the third skill (a menu shown in touch mode starts with no row chosen)
        for (int i = 0; i < 5 && Game.popupMenu.selected < 3; ++i) {
            GameHost.key(DOWN);
        }
        GameHost.key(FIRE);

        final DataInputStream chosen = BattleScene.server.await(28, 3000);
        assertNotNull("the choice was not sent", chosen);
        assertEquals("the third skill of the menu", 5, chosen.readByte());
        // the server's answer: the chosen skill takes the first quick slot, auto mode on with it
        entry(3, 201, 0);
        entry(1, 203, 1);
        entry(1, 201, 0);
        autoMode(5);
        assertEquals(5, World.session.autoMode);
        World.target = BattleScene.spawnMonster(1301, World.session.x - 40, World.session.y, 500, 500);
        BattleScene.server.clear();

        GameHost.key('1');

        final DataInputStream sent = BattleScene.server.await(42, 3000);
        assertNotNull("key 1 cast nothing", sent);
        assertEquals("key 1 cast another skill", 203, sent.readShort());
    }

    @Test
    public void anEntrySentAgainTakesTheOldOnesPlace() throws Exception {
        entry(1, 204, 0);
        entry(1, 204, 0);
        int copies = 0;
        // Counts entries with id 204 in the book list; one sent twice must appear once.
        for (int i = 0; i < Hero.cacheA.size(); ++i) {
            if (((Item) Hero.cacheA.get(i)).id == 204) {
                ++copies;
            }
        }
        assertEquals("the book lists the entry twice", 1, copies);
    }

    @Test
    public void autoAttackGoesOnAndOffAsTheServerSays() throws Exception {
        // Auto mode is set off first, so the next press asks for on (-1) whatever earlier tests
        // left.
        autoMode(0);
        BattleScene.server.clear();

        Game.playScreen.attackButton.press();
        final DataInputStream on = BattleScene.server.await(28, 3000);
        assertNotNull(on);
        assertEquals("asked for on", -1, on.readByte());
        autoMode(-1);
        assertEquals(-1, World.session.autoMode);

        // With auto mode -1, the same button now asks for off (0).
        Game.playScreen.attackButton.press();
        final DataInputStream off = BattleScene.server.await(28, 3000);
        assertNotNull("asked nothing once on", off);
        assertEquals("asked for off", 0, off.readByte());
        autoMode(0);
        assertEquals(0, World.session.autoMode);
    }
}
