package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The race (map type 5, RunnerScene): the server shows the keys to press (-72), each key pressed
 * goes to it (27), and it tells how the race ended: lost, the runner runs into an obstacle in its
 * lane and backs off the lanes, then tells the server (8); won, it runs off and on into the bonus
 * run across the slope.
 */
public class RaceTest {
    private static final int UP = -1;
    /**
     * One server for the class; each test starts its own race through startRace.
     */
    private static MapServer server;

    @BeforeClass
    public static void enter() throws Exception {
        server = MapServer.enterMap();
    }

    /** The race's keys (two pictures and ten seconds), then its map (6, no cells) and level. */
    private static void startRace() throws Exception {
        final byte[] arrow = picture();
        final ByteArrayOutputStream keys = new ByteArrayOutputStream();
        final DataOutputStream k = new DataOutputStream(keys);
        // The key count (2) must match the pictures written below, each an int length followed by
        // its bytes.
        k.writeByte(0);
        k.writeByte(2);
        for (int i = 0; i < 2; ++i) {
            k.writeInt(arrow.length);
            k.write(arrow);
        }
        k.writeInt(10000);
        GameHost.send(-72, keys.toByteArray());
        final ByteArrayOutputStream race = new ByteArrayOutputStream();
        final DataOutputStream o = new DataOutputStream(race);
        o.write(MapServer.hex("00 06 00 00 00 6a 01 80 00 00 00 78 00 00 00 78 00 00 00 3c 00 00 00 3c"));
        o.write(MapServer.hex("00 05 00 00 00 ff 00 00"));
        o.writeUTF("Race Course");
        GameHost.send(-5, race.toByteArray());
        server.startLevel(106, 384);
        // the keys of the frame the race came up in are dropped
        GameHost.frames(2);
    }

    private static byte[] picture() throws Exception {
        // The picture must be on the test classpath, or in is null and the first read throws.
        final InputStream in = RaceTest.class.getResourceAsStream("/bg/redline3.png");
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Copies byte by byte until read returns -1 at the end of the stream.
        for (int b = in.read(); b >= 0; b = in.read()) {
            bytes.write(b);
        }
        return bytes.toByteArray();
    }

    @Test
    public void aLostRaceSendsTheRunnerIntoAnObstacleAndOffTheLanes() throws Exception {
        startRace();
        // Clears earlier traffic, so the await sees only this key.
        server.clear();
        GameHost.key(UP);
        final DataInputStream key = server.await(27, 3000);
        assertNotNull("the key did not go to the server", key);
        assertEquals(0, key.readByte());
        assertEquals(1, key.readByte());

        GameHost.send(-72, MapServer.hex("01"));
        // The long wait covers the run into the obstacle and the retreat off the lanes.
        final DataInputStream retreat = server.await(8, 10000);
        assertNotNull("the runner never backed off the lanes", retreat);
        assertEquals(1, retreat.readByte());
        // A negative x means the runner has left the lanes.
        assertTrue(World.session.x < 0);
    }

    @Test
    public void aWonRaceEndsInTheBonusRunAcrossTheSlope() throws Exception {
        startRace();
        GameHost.send(-72, MapServer.hex("02"));
        assertTrue("the runner did not run on into the bonus run", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return RunnerScene.bonusMode;
            }
        }, 15000));
        // x is taken before ten frames pass; it must grow while the bonus run goes on.
        final int x = World.session.x;
        GameHost.frames(10);
        assertTrue("the runner stands still in the bonus run", World.session.x > x);
    }
}
