package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/**
 * Look at another player: the target's menu (key 6) offers Look, which asks the server for that
 * player's details (38, kind 0: a player), and the server's answer (-42) opens the details panel.
 */
public class InspectTest {
    private static final int FIRE = -5;

    @Test
    public void lookAtAPlayerOpensTheDetailsTheServerSends() throws Exception {
        final MapServer server = MapServer.enterMap();
        GameHost.key(-1); // a key was used: the screens take keys
        server.send(1, MapServer.hex("00 00 07 00 c8 01 2c")); // player 7 at 200, 300
        assertTrue("the player did not come", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return World.target != null && World.target == Actor.find(7, (byte) 0);
            }
        }, 3000));
        GameHost.key('6');
        assertTrue(GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return Game.popupMenu.visible;
            }
        }, 3000));
        server.clear();

        GameHost.key(FIRE); // Look

        final DataInputStream sent = server.await(38, 3000);
        assertNotNull("Look did not ask the server", sent);
        assertEquals(0, sent.readByte());
        assertEquals(7, sent.readShort());
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        final DataOutputStream o = new DataOutputStream(body);
        o.writeUTF("Zoro");
        o.writeInt(140);
        o.writeInt(70);
        o.writeInt(140);
        o.writeInt(70);
        o.writeShort(16);
        o.writeShort(4);
        o.writeShort(40);
        o.writeShort(4);
        o.writeShort(-1);
        o.writeByte(0);
        o.writeByte(0);
        o.writeShort(0);
        server.send(-42, body.toByteArray());
        assertTrue("no details panel", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return Game.currentScreen instanceof SkillPanel;
            }
        }, 3000));
        final java.lang.reflect.Field actor = SkillPanel.class.getDeclaredField("actor");
        actor.setAccessible(true);
        assertEquals("Zoro", ((Actor) actor.get(Game.currentScreen)).name);
    }
}
