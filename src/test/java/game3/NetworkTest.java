package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Network over a real socket: a request goes out as command, body length and body; what the
 * server writes comes back in the same framing and reaches NetworkHandler.dispatch on the game's
 * loop; a broken connection is reported and a new one can be opened.
 */
public class NetworkTest {
    @BeforeClass
    public static void startGame() throws Exception {
        GameHost.start();
        GameHost.serve();
    }

    @Test
    public void requestsGoOutFramed() throws Exception {
        Network.getInstance().login("alice", "pw");
        assertEquals(1, GameHost.fromGame.readByte());
        assertEquals(11, GameHost.fromGame.readInt());
        assertEquals("alice", GameHost.fromGame.readUTF());
        assertEquals("pw", GameHost.fromGame.readUTF());
        Network.getInstance().sendStop();
        assertEquals(11, GameHost.fromGame.readByte());
        assertEquals(0, GameHost.fromGame.readInt());
        Network.getInstance().sendTarget(500, 2);
        assertEquals(6, GameHost.fromGame.readByte());
        assertEquals(3, GameHost.fromGame.readInt());
        assertEquals(500, GameHost.fromGame.readShort());
        assertEquals(2, GameHost.fromGame.readByte());
    }

    @Test
    public void messagesAreCutFromTheStreamAndDispatchedOneByOne() throws Exception {
        // Map constants (-11 type 8), a command the client does not know, the ids list (-11 type 10).
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(-11);
        out.writeInt(7);
        out.writeByte(8);
        out.writeShort(40);
        out.writeShort(25);
        out.writeShort(9);
        out.writeByte(99);
        out.writeInt(3);
        out.write(new byte[] { -11, 0, 4 });
        out.writeByte(-11);
        out.writeInt(4);
        out.writeByte(10);
        out.writeByte(1);
        out.writeShort(77);
        Audio.ids = null;
        // The end of the last body arrives later, as a stream may split it.
        byte[] all = bytes.toByteArray();
        GameHost.toGame.write(all, 0, all.length - 2);
        GameHost.toGame.flush();
        Thread.sleep(200);
        GameHost.toGame.write(all, all.length - 2, 2);
        GameHost.toGame.flush();
        assertTrue("the last message was not dispatched", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return Audio.ids != null;
            }
        }, 5000));
        assertEquals(40, MapConstants.mapWidth);
        assertEquals(25, MapConstants.mapHeight);
        assertEquals(9, MapConstants.mapSeed);
        assertEquals(1, Audio.ids.length);
        assertEquals(77, Audio.ids[0]);
    }

    @Test
    public void lostConnectionIsReportedAndANewOneOpens() throws Exception {
        Game.closeDialog();
        GameHost.toGame.close();
        assertTrue("the lost connection was not noticed", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return !Network.connected && Game.dialog != null;
            }
        }, 5000));
        assertEquals(Strings.menuTitle, join(Game.dialog.lines));
        GameHost.serve();
        GameHost.send(-11, new byte[] { 8, 0, 3, 0, 4, 0, 5 });
        assertEquals(3, MapConstants.mapWidth);
    }

    @Test
    public void withoutTheHostSettingNothingIsReached() throws Exception {
        // A server listens, but the game is not told its host: no address is built in.
        ServerSocket server = new ServerSocket(0);
        String host = System.getProperty(Network.HOST_SETTING);
        String port = System.getProperty(Network.PORT_SETTING);
        System.getProperties().remove(Network.HOST_SETTING);
        System.setProperty(Network.PORT_SETTING, String.valueOf(server.getLocalPort()));
        try {
            assertFalse(new Network().connect());
        } finally {
            System.setProperty(Network.HOST_SETTING, host);
            System.setProperty(Network.PORT_SETTING, port);
            server.close();
        }
    }

    private static String join(String[] lines) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; ++i) {
            text.append(i == 0 ? "" : " ").append(lines[i]);
        }
        return text.toString();
    }
}
