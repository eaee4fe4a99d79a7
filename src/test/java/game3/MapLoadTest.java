/*
 * Loads maps through Audio.load and checks the cells and layers that result, and the paths
 * Audio.findPath finds over the cells. The first test reads the map MapServer.enterMap sends at
 * class start. The others build small maps of their own from cell arrays. Paths come back as
 * shorts packed column << 8 | row, from the walker's cell to the goal.
 */
package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import game3.com.silvershield.onepiece.EntityList;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The map the server sends (PacketHandler.onMapInfo -> loadMap -> Audio.load), its cells
 * (Audio.tileAt, isBlocked) and the paths over them (Audio.findPath).
 */
public class MapLoadTest {
    /**
     * One map entry serves the whole class; the first test depends on the map it sends, id 1.
     */
    @BeforeClass
    public static void enter() throws Exception {
        MapServer.enterMap();
    }

    @Test
    public void theMapTheServerSendsIsLoaded() {
        final Audio map = Game.map;
        // tileAt takes pixel coordinates, so cell (c, r) is probed at c * t, r * t.
        final int t = Audio.tileSize;
        assertEquals(1, map.mapId);
        assertEquals(MapServer.WIDE, map.tilesWide);
        assertEquals(MapServer.HIGH, map.tilesHigh);
        assertEquals(MapServer.WIDE * t, map.pixelWidth);
        assertEquals(MapServer.WIDE * MapServer.HIGH, map.tiles.length);
        assertTrue(Audio.loaded);
        // The cells: the border and the inner wall block, the rest is open; off the map is wall.
        assertEquals(1, map.tileAt(5, 5));
        assertEquals(0, map.tileAt(5 * t, 5 * t));
        // One pixel into the wall column: the row below the wall's top blocks and the row above it
        // is open.
        assertEquals(1, map.tileAt(MapServer.WALL_COL * t + 1, (MapServer.WALL_TOP + 1) * t));
        assertEquals(0, map.tileAt(MapServer.WALL_COL * t + 1, (MapServer.WALL_TOP - 1) * t));
        // A negative x or a y of HIGH * t falls off the map, and tileAt gives 1 there.
        assertEquals(1, map.tileAt(-1, 5 * t));
        assertEquals(1, map.tileAt(5 * t, MapServer.HIGH * t));
        // The exit near the right edge points right; the map's name and the hero's place.
        assertEquals(1, Audio.exits.size());
        assertEquals(1, ((Bullet) Audio.exits.get(0)).side);
        assertEquals("Harbor Village", BarDraw.mapName);
        assertEquals(240, World.session.x);
        assertEquals(120, World.session.hp);
    }

    @Test
    public void objectsGoToTheirLayersAndLayerThreeIsInDepthOrder() throws Exception {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream o = new DataOutputStream(bytes);
        // The map data is a short width and height (3 by 2), six open cells, then a byte object
        // count and per object a layer byte, a byte, short id, short x and short y.
        o.writeShort(3);
        o.writeShort(2);
        o.write(new byte[6]);
        final int[][] objects = { { 3, 300 }, { 3, 100 }, { 5, 50 }, { 3, 200 }, { 9, 10 } };
        o.writeByte(objects.length);
        for (int i = 0; i < objects.length; ++i) {
            o.writeByte(objects[i][0]);
            o.writeByte(i % 2);
            o.writeShort(i);
            o.writeShort(20);
            o.writeShort(objects[i][1]);
        }
        new Audio().load(bytes.toByteArray());
        // The three layer 3 objects, sent at y 300, 100 and 200, come out as 100, 200, 300; layer
        // 0 is left empty.
        final EntityList depth = Audio.layers[3];
        assertEquals(3, depth.size());
        assertEquals(100, ((Shot) depth.get(0)).y);
        assertEquals(200, ((Shot) depth.get(1)).y);
        assertEquals(300, ((Shot) depth.get(2)).y);
        assertEquals(1, Audio.layers[5].size());
        assertEquals(0, Audio.layers[0].size());
    }

    @Test
    public void aPathGoesRoundTheWallsOverOpenCells() throws Exception {
        // 0 open, 2 open (shallow), 1 and 3 block. The wall in column 2 leaves row 4 open.
        final Audio map = map(6, 5, new byte[] {
            0, 0, 1, 0, 0, 0,
            0, 0, 3, 0, 0, 0,
            0, 0, 1, 0, 0, 0,
            0, 0, 1, 0, 0, 0,
            0, 2, 2, 2, 0, 0 });
        // The goal comes first: to (4, 1) from (0, 1), at most 10 steps. Row 4 is the only way
        // past column 2, so down 3, across 4 and up 3 makes 10 steps, 11 cells.
        final short[] path = map.findPath(4, 1, 0, 1, 10, null);
        assertNotNull(path);
        // The walker's own cell first, then one open neighbour after the other, to the goal.
        assertEquals(0 << 8 | 1, path[0]);
        assertEquals(4 << 8 | 1, path[path.length - 1]);
        assertEquals("not the shortest way", 11, path.length);
        for (int i = 1; i < path.length; ++i) {
            final int col = path[i] >> 8;
            final int row = path[i] & 0xff;
            // Each step moves exactly one cell up, down, left or right.
            assertEquals(1, Math.abs(col - (path[i - 1] >> 8)) + Math.abs(row - (path[i - 1] & 0xff)));
            assertFalse("steps on a wall", Audio.isBlocked(map.tileAt(col * Audio.tileSize, row * Audio.tileSize)));
        }
        // An actor standing on a wall cell can still walk off it.
        assertNotNull(map.findPath(1, 0, 2, 0, 10, null));
    }

    @Test
    public void noPathIntoAWallAnEnclosureOrBeyondTheRange() throws Exception {
        final Audio map = map(6, 3, new byte[] {
            0, 0, 0, 1, 0, 0,
            0, 0, 0, 1, 0, 1,
            0, 0, 0, 1, 1, 0 });
        // (3, 0) is wall; (5, 2) is closed in by walls at (5, 1) and (4, 2); (2, 0) is two steps
        // from (0, 0), so range 1 fails and range 2 succeeds; column 6 is past a six-wide map.
        assertNull("the goal is a wall", map.findPath(3, 0, 0, 0, 10, null));
        assertNull("the goal is walled in", map.findPath(5, 2, 0, 0, 10, null));
        assertNull("the goal is past the range", map.findPath(2, 0, 0, 0, 1, null));
        assertNull("the goal is off the map", map.findPath(6, 0, 0, 0, 10, null));
        assertNotNull(map.findPath(2, 0, 0, 0, 2, null));
    }

    /**
     * MapServer.mapData wraps the cells, row by row, into the data Audio.load reads.
     */
    private static Audio map(final int wide, final int high, final byte[] cells) throws Exception {
        final Audio map = new Audio();
        map.load(MapServer.mapData(wide, high, cells));
        return map;
    }
}
