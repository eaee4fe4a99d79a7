/*
 * Enters the map once for both tests, places a second player with id 2 and waits until the -10
 * message has named him Bob, so both tests can look him up as actor 2 of kind 0. The first test
 * opens the channel chat, reads the typed line the hero sends as message 51, and feeds lines and
 * notices back through the server. The second test feeds a whisper, opens private messages with
 * Bob selected, and checks the answer is addressed to him. The shared server and the named Bob are
 * the only state the tests rely on.
 */
package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import game3.com.silvershield.onepiece.EntityList;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The chat as a player opens it (Menu, Messages; Target, Messages): the log of the channels with
 * the line typed there going out (51), the others' lines (over their heads too) and the system
 * notices coming in (17, 18; an empty one is not posted), and a private line (18 on the whisper
 * channel) shown where the answer is written.
 */
public class ChatTest {
    private static final int SOFT_LEFT = -6;
    private static MapServer server;

    @BeforeClass
    public static void enterMap() throws Exception {
        server = MapServer.enterMap();
        GameHost.key(-1); // a key was used
        // another player, Bob (id 2), stands beside the hero
        server.playerAt(2, 260, 240);
        // The -10 body starts with Bob's id as a short and carries his name as a UTF string
        // between two fixed byte runs; the wait below checks only the id and the name.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(2);
        out.write(MapServer.hex("00 00 02 00 00 00"));
        out.writeUTF("Bob");
        out.write(MapServer.hex("00 01 00 00 00 78 00 00 00 78 01 00"));
        server.send(-10, bytes.toByteArray());
        // Naming happens on the game's side rather than inside send, so the test polls for up to 5
        // seconds until actor 2 has the name.
        assertTrue("Bob was not named", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return Actor.find(2, (byte) 0) != null && "Bob".equals(Actor.find(2, (byte) 0).name);
            }
        }, 5000));
    }

    @Test
    public void aChannelLineGoesOutAndTheOthersLinesAndNoticesShow() throws Exception {
        // Clearing what the server has received so far means await(51) returns this test's line
        // rather than an earlier message.
        server.clear();
        Game.playScreen.messagesButton.press(); // Menu, Messages
        GameHost.frames(2);
        assertSame("the chat did not open", Game.chatPanel, Game.currentScreen);
        GameHost.type("ahoy");
        GameHost.key(SOFT_LEFT); // Send
        // A 51 body is a byte, a recipient name and the text; a channel line has an empty
        // recipient here, while the private test reads Bob in the same place.
        DataInputStream sent = server.await(51, 5000);
        assertNotNull("the line was not sent", sent);
        assertEquals(0, sent.readByte());
        assertEquals("", sent.readUTF());
        assertEquals("ahoy", sent.readUTF());

        // Message 17 carries only the sender id 2, so the "Bob: " prefix checked below comes from
        // the name set up before the tests.
        server.send(17, MapServer.body((short) 2, (byte) 0, "ahoy to you"));
        server.send(18, MapServer.body(Strings.channelSystem, "The tide turns."));
        assertTrue("the chat does not show them", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return shows(Game.chatPanel.lines, "Bob: ahoy to you") && shows(Game.chatPanel.lines, "The tide turns.");
            }
        }, 5000));
        // The hero's own line is in the log as its name and text, even though the server never
        // sent it back.
        assertTrue(shows(Game.chatPanel.lines, "Luffo: ahoy"));
        assertNotNull("no speech bubble over Bob", Actor.find(2, (byte) 0).bubble);
        // A notice of only spaces counts as empty, so the log size taken here must not change.
        final int lines = Game.chatPanel.log.size();
        GameHost.send(18, MapServer.body(Strings.channelNotice, "   "));
        assertEquals("an empty line was posted", lines, Game.chatPanel.log.size());
    }

    @Test
    public void aPrivateLineShowsInMessagesAndTheAnswerGoesBack() throws Exception {
        // The whisper comes in before Messages opens, so it must already be on the whisper tab
        // when the screen shows.
        server.send(18, MapServer.body(Strings.channelWhisper, "Bob: meet me at the harbor"));
        World.selectedUnit = Actor.find(2, (byte) 0);
        Game.playScreen.privateChatButton.press(); // Target, Messages
        GameHost.frames(2);
        assertSame("Messages did not open", Game.chatScreen, Game.currentScreen);
        assertEquals(Strings.channelWhisper, Game.chatPanel.tabs.get(Game.chatPanel.tab));
        assertTrue(shows(Game.chatPanel.lines, "Bob: meet me at the harbor"));

        server.clear();
        GameHost.type("on my way");
        GameHost.key(SOFT_LEFT); // Send
        DataInputStream sent = server.await(51, 5000);
        assertNotNull("the answer was not sent", sent);
        // The first byte is read only to move past it; its value is not checked for a private
        // line.
        sent.readByte();
        assertEquals("Bob", sent.readUTF());
        assertEquals("on my way", sent.readUTF());
    }

    /**
     * Matches exactly on each ChatLine's text; each entry of the list is cast to ChatLine.
     */
    private static boolean shows(EntityList lines, String text) {
        for (int i = 0; i < lines.size(); ++i) {
            if (text.equals(((ChatLine) lines.get(i)).text)) {
                return true;
            }
        }
        return false;
    }
}
