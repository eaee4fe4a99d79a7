package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Entering a map and what the server then says about the things on it, fed to the game through
 * its socket and NetworkHandler.dispatch: the hero, the map, the level start, monsters and npcs
 * appearing, their chat, moves and deaths.
 */
public class MapMessagesTest {
    /** What the game sent after the hero came (command, then body, per request). */
    private static Vector afterHero;

    @BeforeClass
    public static void enterMap() throws Exception {
        GameHost.start();
        GameHost.serve();
        // The account's character list, then the chosen character's hero.
        GameHost.send(-4, hex("01 00 01 00 05 4c 75 66 66 6f 01 00 01 00 0b 00 15 ff ff 00 00"));
        GameHost.send(0, hex("00 01 00 05 4c 75 66 66 6f 00 00 00 78 00 00 00 3c 00 00 00 78 00 00 00"
                + "3c 00 01 00 00 00 00 00 00 00 00 04 01 00 00 00 00 01 00 00"));
        afterHero = requests();
        GameHost.send(-5, mapBody());
        GameHost.send(21, hex("00 00 00 f0 00 f0 00 00 00 78 00 00 00 78 00 00 00 3c 00 00 00 3c 00 00 00"));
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
        GameHost.send(-11, hex("0f 00 01 00 01 00 04 43 72 61 62 01 00 00 00 3c 00 01"));
        GameHost.send(4, hex("03 e8 00 01 01 50 00 f0 00 01 00 00 00 3c 00 00 00 3c 00 00 00 00 00"));
        Entity monster = (Entity) Actor.find(1000, (byte) 1);
        assertNotNull(monster);
        assertEquals("Crab", monster.name);
        assertEquals(336, monster.x);
        assertEquals(60, monster.maxHp);
        assertEquals(1, monster.typeId);

        requests();
        GameHost.send(1, hex("02 01 f4 00 a8 00 d8"));
        assertTrue("the npc was not made", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return Actor.find(500, (byte) 2) != null;
            }
        }, 5000));
        Actor npc = Actor.find(500, (byte) 2);
        assertEquals(168, npc.x);
        Vector asked = requests();
        assertTrue("no one asked for the npc", asked.indexOf(new Byte((byte) 16)) >= 0);
        byte[] question = (byte[]) asked.elementAt(asked.indexOf(new Byte((byte) 16)) + 1);
        assertEquals(500, ((question[1] & 0xff) << 8) | (question[2] & 0xff));

        GameHost.send(-10, hex("01 f4 02 02 00 00 00 00 00 0a 53 68 6f 70 6b 65 65 70 65 72 00 01 00 00"
                + "00 64 00 00 00 64 ff ff 00 00 01 00"));
        assertEquals("Shopkeeper", npc.name);
        assertEquals(100, npc.maxHp);
    }

    @Test
    public void chatReachesTheChatPanel() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(1);
        out.writeByte(0);
        out.writeUTF("hello");
        GameHost.send(17, bytes.toByteArray());
        assertEquals("Luffo: hello", lastLine());
        assertNotNull("no speech bubble", World.session.bubble);

        GameHost.send(18, utf(Strings.channelNotice, "the tide comes"));
        assertEquals("the tide comes", lastLine());
        int lines = Game.chatPanel.log.size();
        GameHost.send(18, utf(Strings.channelNotice, "   "));
        assertEquals("an empty line was posted", lines, Game.chatPanel.log.size());
    }

    @Test
    public void aMonsterMovesAndDies() throws Exception {
        GameHost.send(4, spawn(1001, 300, 200));
        final Entity monster = (Entity) Actor.find(1001, (byte) 1);
        GameHost.send(6, move(1001, 360, 200));
        assertEquals(360, monster.targetX);
        assertTrue("it does not walk there", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return monster.x == 360;
            }
        }, 5000));

        // Killed by the hero (id 1, kind 0), who is given 5 exp; the hero's target drops it.
        World.target = monster;
        GameHost.send(7, hex("00 01 00 03 e9 01 00 05"));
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

    private static String lastLine() {
        return ((ChatLine) Game.chatPanel.log.get(Game.chatPanel.log.size() - 1)).text;
    }

    private static byte[] spawn(int id, int x, int y) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(id); out.writeShort(1); out.writeShort(x); out.writeShort(y);
        out.writeShort(1); out.writeInt(60); out.writeInt(60);
        out.writeShort(0); out.writeShort(0); out.writeByte(0);
        return bytes.toByteArray();
    }

    private static byte[] move(int id, int x, int y) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(id); out.writeByte(1); out.writeInt(x); out.writeInt(y);
        return bytes.toByteArray();
    }

    /** The map of the stand-in: 40 x 25 cells, blocked at the border, one exit at the right. */
    private static byte[] mapBody() throws Exception {
        ByteArrayOutputStream cells = new ByteArrayOutputStream();
        DataOutputStream c = new DataOutputStream(cells);
        c.writeShort(40);
        c.writeShort(25);
        byte[] grid = new byte[40 * 25];
        for (int row = 0; row < 25; row++) {
            for (int col = 0; col < 40; col++) {
                grid[row * 40 + col] = (byte) (row == 0 || col == 0 || row == 24 || col == 39 ? 1 : 0);
            }
        }
        c.write(grid);
        c.writeByte(0);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(body);
        o.writeShort(1);
        o.writeByte(0); o.writeByte(0);
        o.writeShort(240); o.writeShort(240);
        o.writeInt(120); o.writeInt(120); o.writeInt(60); o.writeInt(60);
        o.writeByte(1); o.writeByte(0);
        o.writeInt(cells.size()); o.write(cells.toByteArray());
        o.writeInt(grid.length); o.write(grid);
        o.writeByte(1);
        o.writeUTF("Sandy Coast"); o.writeShort(920); o.writeShort(300);
        o.writeByte(0); o.writeShort(0);
        o.writeByte(-1); o.writeByte(0); o.writeByte(0);
        o.writeUTF("Harbor Village");
        return body.toByteArray();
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

    private static byte[] utf(String first, String second) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(first);
        out.writeUTF(second);
        return bytes.toByteArray();
    }

    private static byte[] hex(String text) {
        String digits = text.replace(" ", "");
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; ++i) {
            bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
