package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Values the server hands the session and the map (through the game's socket and
 * NetworkHandler.dispatch): the settings' blocks, a player who leaves, how another player
 * answers a talk, the map's entry points, the map read afresh at a level start, and the exp line
 * of option 7.
 */
public class SessionValuesTest {
    private static MapServer server;

    @BeforeClass
    public static void enter() throws Exception {
        server = MapServer.enterMap();
    }

    @Test
    public void theSettingsShowTheBlocksTheServerHolds() throws Exception {
        // -75 lists the friend requests switch; -70: party invites blocked, friend requests not.
        GameHost.send(-75, MapServer.hex("00 00 00 00 00 00"));
        GameHost.send(-70, MapServer.hex("01 00"));
        // Button 16 of the play screen builds the popup the labels are read from. It is pressed
        // again after each -70 so the labels show the new values.
        Game.playScreen.onButton(16, 0);
        final String labels = labels();
        assertTrue(labels, labels.indexOf(Strings.uncheckedPrefix + Strings.partyInvitesLabel) >= 0);
        assertTrue(labels, labels.indexOf(Strings.checkedPrefix + Strings.friendRequestsLabel) >= 0);
        GameHost.send(-70, MapServer.hex("00 01"));
        Game.playScreen.onButton(16, 0);
        final String again = labels();
        assertTrue(again, again.indexOf(Strings.checkedPrefix + Strings.partyInvitesLabel) >= 0);
        assertTrue(again, again.indexOf(Strings.uncheckedPrefix + Strings.friendRequestsLabel) >= 0);
        // This hides the popup the test opened so later tests start without it.
        Game.popupMenu.visible = false;
    }

    private static String labels() {
        final StringBuffer all = new StringBuffer();
        for (int i = 0; i < Game.popupMenu.items.size(); ++i) {
            // The separator keeps two labels from running together into a false match.
            all.append(((Button) Game.popupMenu.items.get(i)).label).append('|');
        }
        return all.toString();
    }

    @Test
    public void aPlayerWhoLogsOutLeavesTheMap() throws Exception {
        // Player 21 is the id the leave message below names.
        server.playerAt(21, 300, 240);
        // 3: the player leaves by logging out (action 1).
        server.send(3, MapServer.hex("00 15 01"));
        // The player goes only once its leaving time is over, so the test waits and does not check
        // at once.
        assertTrue("gone once its leaving time is over", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return Actor.find(21, (byte) 0) == null;
            }
        }, 5000));
    }

    @Test
    public void anotherPlayerAnswersATalkAsItsStatusSays() throws Exception {
        final Npc other = (Npc) server.playerAt(22, 260, 240);
        // -10 for the player: its status 1 answers with a greeting.
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        final DataOutputStream o = new DataOutputStream(body);
        o.writeShort(22);
        o.write(MapServer.hex("00 00 02 00 01 00"));
        o.writeUTF("Zoro");
        o.writeShort(1);
        o.writeInt(100);
        o.writeInt(100);
        o.writeByte(3);
        o.writeByte(0);
        GameHost.send(-10, body.toByteArray());
        // Clearing the server and the bubble means only what performAction does now can pass or
        // fail these checks.
        server.clear();
        other.bubble = null;
        other.performAction();
        assertNotNull("it greets", other.bubble);
        // A short wait is enough. No 54 message means no dialog was asked for.
        assertNull("no dialog is asked for", server.await(54, 300));
    }

    @Test
    public void theEntryPointOfTheMapEnteredFromPlacesTheHero() throws Exception {
        // -11 table 9: no links; one entry point: map 2 entered from map 1, facing right at 480,
        // 360 (the level start of map 2 puts the hero at 240, 240).
        GameHost.send(-11, MapServer.hex("09 00 01 00 02 00 01 00 02 01 e0 01 68"));
        server.send(-5, MapServer.mapInfo(2, 0));
        server.send(21, MapServer.levelStart(240, 240));
        assertTrue(GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                // Waiting for x to be 480 proves the entry point won over the level start's 240,
                // 240.
                return Game.currentScreen == Game.playScreen && Game.map.mapId == 2 && World.session.x == 480;
            }
        }, 10000));
        assertEquals(360, World.session.y);
        assertEquals(2, World.session.direction);
        // An empty table drops the entry point so later level starts place the hero where they
        // say.
        GameHost.send(-11, MapServer.hex("09 00 00"));
    }

    @Test
    public void aLevelStartReadsTheMapAfresh() throws Exception {
        // An object stood on the open cell at 360, 120 and took it; the level starts again.
        Game.map.record(360, 120, 10, 10);
        assertEquals(1, Game.map.tileAt(360, 120));
        server.placeHero(264, 240);
        assertEquals(0, Game.map.tileAt(360, 120));
    }

    @Test
    public void optionSevenPutsTheHerosExpInTheChat() throws Exception {
        // Button 5 with argument 7 chooses option 7.
        Game.messageHandler.onButton(5, 7);
        final int lines = Game.chatPanel.log.size();
        // The hero acts (state 2) when its exp comes (10: id, exp per cent, exp gained).
        World.session.state = 2;
        GameHost.send(10, MapServer.hex("00 01 00 10 00 00 00 2a"));
        // The state goes back so later tests do not find the hero acting.
        World.session.state = 0;
        assertEquals(lines + 1, Game.chatPanel.log.size());
        // The line shows the exp gained, which is the last int of the message.
        assertEquals("+Xp: 42", ((ChatLine) Game.chatPanel.log.get(lines)).text);
    }
}
