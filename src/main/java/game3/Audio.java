package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Display2;
import game3.com.silvershield.onepiece.EntityList;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * The current map and the settings of the map mode. The statics hold what every map shares (the
 * mode, the tile size, the object layers, the links between maps); one instance, Game.map, holds
 * the cells of the map on screen and finds paths over them.
 *
 * Map data (load): short tilesWide, short tilesHigh, one byte a cell row by row (0 and 2 can be
 * walked on, anything else blocks), then byte objectCount and per object byte layer (0..5),
 * byte kind (1 animates), short imageId, short x, short y in pixels.
 */
public final class Audio {
    // Mode of the map: 1 opens with a shake, 3 is a battle map, 4 a sea map, 5 the runner, 7 a
    // map seen from further away.
    public static byte mapType;
    public static int tileSize;
    // Map objects by drawing layer: 0 and 1 under the tiles' front, 2 under the actors, 3 sorted
    // with the actors by y, 4 and 5 over everything.
    public static EntityList[] layers;
    public static boolean loaded;
    // Added to a layer-3 object's y when it is sorted against the actors.
    public static int layerOffset;
    // The exits of the map, drawn as moving arrows with their label.
    public static EntityList exits;
    // Sprite transform of each exit arrow direction (left, right, down, up).
    public static int[] arrowFrames;
    public static int shakeTime;
    public static int progress;
    public static int progressMax;
    // Links between maps: from map, to map, direction + 1, x, y.
    public static short[][] mapLinks;
    // Where the player is placed on entering: map, the map entered from, direction, x, y.
    public static short[][] entryPoints;
    public static boolean autoTravel;
    public static byte frameRate;
    public static String[] mapNames;
    public static String[] mapTitleLines;
    public static boolean hasMapData;
    public static int sound;
    public static byte profile;
    public static byte[] rawBytes;
    public static short[] ids;
    public static short[][] pairs;
    public static int level;

    public short mapId;
    public short previousMapId;
    public int tilesWide;
    public int tilesHigh;
    public int pixelWidth;
    public int pixelHeight;
    // Graphics of the cells (an index into the tile sheet of the style) and the tile sheet.
    public byte[] tiles;
    public byte style;
    // Ground under the tiles: 0 grass, 1 sand, 2 stone, 3 snow, 4 water, others dark.
    public byte backgroundType;
    private byte[] cells;

    static { Static.regClass(88); cinitclone(); }

    public static void cinitclone() {
        Audio.mapType = 0;
        Audio.tileSize = 24;
        Audio.layers = new EntityList[6];
        for (int i = 0; i < Audio.layers.length; ++i) {
            Audio.layers[i] = new EntityList();
        }
        Audio.loaded = false;
        Audio.layerOffset = 0;
        Audio.exits = new EntityList();
        Audio.arrowFrames = new int[] { 5, 6, 0, 3 };
        Audio.shakeTime = 0;
        Audio.progress = 0;
        Audio.progressMax = 0;
        Audio.mapLinks = null;
        Audio.entryPoints = null;
        Audio.autoTravel = true;
        Audio.frameRate = -1;
        Audio.mapNames = new String[0];
        Audio.mapTitleLines = null;
        Audio.hasMapData = false;
        Audio.sound = 0;
        Audio.profile = 0;
        Audio.rawBytes = null;
        Audio.ids = null;
        Audio.pairs = null;
        Audio.level = 0;
    }

    /**
     * Cells 0 and 2 are open ground; every other value, and anything off the map, blocks.
     */
    public static boolean isBlocked(final int tile) {
        return tile != 0 && tile != 2;
    }

    public static String mapName(final int id) {
        // Unknown ids and missing names give "", so callers need not check.
        if (id < 0 || id >= Audio.mapNames.length || Audio.mapNames[id] == null) {
            return "";
        }
        return Audio.mapNames[id];
    }

    /**
     * Seconds as m:ss, for example 75 gives "1:15".
     */
    public static String formatLevel(final int seconds) {
        final int s = seconds % 60;
        return String.valueOf(seconds / 60) + ((s < 10) ? ":0" : ":") + s;
    }

    /**
     * Names of all maps: short count, then one UTF string a map. A table from the record store
     * (fromServer false) is closed after reading.
     */
    public static void loadMapNames(final DataInputStream in, final boolean fromServer) throws Exception {
        // On a read error the previous table stays in use.
        try {
            final String[] names = new String[in.readShort()];
            for (int i = 0; i < names.length; ++i) {
                names[i] = in.readUTF();
            }
            Audio.mapNames = names;
        } catch (Exception e) {
            // a saved table that is missing or damaged is skipped, like the other tables
        }
        // A record store stream is closed even when reading failed; a server stream is left to the
        // caller.
        if (!fromServer) {
            in.close();
        }
    }

    /**
     * Links and entry points of all maps: byte count and five shorts a link, then byte count and
     * five shorts an entry point.
     */
    public static void loadMapItems(final DataInputStream in, final boolean fromServer) throws Exception {
        try {
            Audio.mapLinks = readRows(in);
            Audio.entryPoints = readRows(in);
        } catch (Exception e) {
            // skipped like an unreadable names table
        }
        if (!fromServer) {
            in.close();
        }
    }

    private static short[][] readRows(final DataInputStream in) throws Exception {
        // The count is a signed byte, so at most 127 rows.
        final short[][] rows = new short[in.readByte()][5];
        for (int i = 0; i < rows.length; ++i) {
            for (int j = 0; j < 5; ++j) {
                rows[i][j] = in.readShort();
            }
        }
        return rows;
    }

    /**
     * Forgets the old map's graphics and objects before a new map is read; the runner map has no
     * tiles and stays unloaded.
     */
    public final void reset() {
        // With tiles null, paint() draws only the ground colour.
        this.tiles = null;
        for (int i = 0; i < Audio.layers.length; ++i) {
            Audio.layers[i].clear();
        }
        Audio.loaded = false;
    }

    /**
     * Reads the cells and objects of the map (format in the class comment). Without data the map
     * is empty: every cell blocks and there is nothing to draw but the ground.
     */
    public final void load(final byte[] data) {
        try {
            for (int i = 0; i < Audio.layers.length; ++i) {
                Audio.layers[i].clear();
            }
            // Size and cells are reset first, so with no data the map is 0 x 0 and tileAt reads
            // every point as wall.
            this.tilesWide = 0;
            this.tilesHigh = 0;
            this.cells = new byte[0];
            if (data != null) {
                final DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                this.tilesWide = in.readShort();
                this.tilesHigh = in.readShort();
                // Cells are stored row by row: cell (col, row) is at row * tilesWide + col.
                this.cells = new byte[this.tilesWide * this.tilesHigh];
                in.readFully(this.cells);
                for (int n = in.readByte(), i = 0; i < n; ++i) {
                    final byte layer = in.readByte();
                    final Shot shot = new Shot(in.readByte(), in.readShort(), in.readShort(), in.readShort());
                    // An object with a layer outside 0..5 is still read, which keeps the stream in
                    // step, but it is dropped.
                    if (layer >= 0 && layer < Audio.layers.length) {
                        Audio.layers[layer].add(shot);
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // This runs even after a failed read. For example, 40 tiles of 24 px give 960 px.
        this.pixelWidth = this.tilesWide * Audio.tileSize;
        this.pixelHeight = this.tilesHigh * Audio.tileSize;
        BaseScreen.view.setBounds(this.pixelWidth, this.pixelHeight);
        // Layer 3 must be sorted before loaded is set, since painting merges it with the actors by
        // y.
        sortLayer(Audio.layers[3]);
        Audio.loaded = true;
    }

    /**
     * Layer 3 is kept in y order, which the merge with the actors in World.paint relies on.
     */
    private static void sortLayer(final EntityList list) {
        // This is an insertion sort and it is stable: objects with equal y keep their file order.
        for (int i = 1; i < list.size(); ++i) {
            final Shot shot = (Shot)list.get(i);
            int j = i - 1;
            while (j >= 0 && ((Shot)list.get(j)).y > shot.y) {
                list.set(list.get(j), j + 1);
                --j;
            }
            list.set(shot, j + 1);
        }
    }

    public final void setStyle(final byte type) {
        this.backgroundType = type;
    }

    /**
     * An object standing on the map at x, y takes the cells under it: w pixels wide centred on x
     * and h pixels up from y. Those cells block from now on.
     */
    public final void record(final int x, final int y, final int w, final int h) {
        // Example with a 24 px tile: x 100, w 30 covers columns 85/24 = 3 to 115/24 = 4. y 100, h
        // 48 covers rows 52/24 = 2 to 100/24 = 4. The range is clamped to the map.
        final int left = Math.max(0, (x - w / 2) / Audio.tileSize);
        final int right = Math.min(this.tilesWide - 1, (x + w / 2) / Audio.tileSize);
        final int top = Math.max(0, (y - h) / Audio.tileSize);
        final int bottom = Math.min(this.tilesHigh - 1, y / Audio.tileSize);
        for (int row = top; row <= bottom; ++row) {
            for (int col = left; col <= right; ++col) {
                this.cells[row * this.tilesWide + col] = 1;
            }
        }
        // Dropping the minimap makes it redraw with the newly blocked cells.
        BarDraw.cache = null;
    }

    public final boolean changed() {
        return this.mapId != this.previousMapId;
    }

    /**
     * The map is ready once its data is read and the level has started.
     */
    public final boolean isReady() {
        return Audio.loaded && LevelController.active;
    }

    public final boolean isBusy() {
        return !this.isReady();
    }

    public final int cellIndex(final int x, final int y) {
        return y / Audio.tileSize * this.tilesWide + x / Audio.tileSize;
    }

    /**
     * The cell under a map point; points off the map read as wall (1).
     */
    public final int tileAt(final int x, final int y) {
        if (x < 0 || y < 0 || this.cells == null) {
            return 1;
        }
        final int col = x / Audio.tileSize;
        final int row = y / Audio.tileSize;
        if (col >= this.tilesWide || row >= this.tilesHigh) {
            return 1;
        }
        return this.cells[row * this.tilesWide + col];
    }

    private boolean isOpen(final int col, final int row) {
        return col >= 0 && row >= 0 && col < this.tilesWide && row < this.tilesHigh && !isBlocked(this.cells[row * this.tilesWide + col]);
    }

    /**
     * Searches breadth first from the goal cell (toCol, toRow) back to the start cell, so that
     * following the links from the start gives the steps in walking order. Only cells within
     * range columns and rows of the start are searched. Each step is (column << 8 | row); the
     * first is the start cell itself (walkers begin at pathIndex 1); null when the goal cannot be
     * reached.
     */
    public final short[] findPath(final int toCol, final int toRow, final int fromCol, final int fromRow, final int range, final Actor actor) {
        // A blocked goal, or a goal on the start cell, gives no path.
        if (!this.isOpen(toCol, toRow) || (toCol == fromCol && toRow == fromRow)) {
            return null;
        }
        // The search window is clipped to the map. For example, range 5 from column 2 spans
        // columns 0..7.
        final int left = Math.max(0, fromCol - range);
        final int top = Math.max(0, fromRow - range);
        final int w = Math.min(this.tilesWide, fromCol + range + 1) - left;
        final int h = Math.min(this.tilesHigh, fromRow + range + 1) - top;
        if (toCol < left || toRow < top || toCol >= left + w || toRow >= top + h || fromCol < left || fromRow < top) {
            return null;
        }
        // next[i] is the cell one step closer to the goal, -1 while unvisited.
        final int[] next = new int[w * h];
        for (int i = 0; i < next.length; ++i) {
            next[i] = -1;
        }
        final int[] queue = new int[w * h];
        int head = 0;
        int tail = 0;
        final int goal = (toRow - top) * w + (toCol - left);
        final int start = (fromRow - top) * w + (fromCol - left);
        // The goal points to itself. This marks it visited and ends the walk along the links
        // below.
        next[goal] = goal;
        queue[tail++] = goal;
        // The search stops as soon as the start is reached. Breadth first, this gives a shortest
        // 4-way path; ties go in the order left, right, up, down.
        while (head < tail && next[start] == -1) {
            final int cell = queue[head++];
            final int cx = cell % w;
            final int cy = cell / w;
            for (int d = 0; d < 4; ++d) {
                final int nx = cx + ((d == 0) ? -1 : ((d == 1) ? 1 : 0));
                final int ny = cy + ((d == 2) ? -1 : ((d == 3) ? 1 : 0));
                if (nx < 0 || ny < 0 || nx >= w || ny >= h) {
                    continue;
                }
                final int n = ny * w + nx;
                // The start cell is entered even when it blocks, so an actor standing on a wall
                // can still walk off it.
                if (next[n] == -1 && (n == start || this.isOpen(nx + left, ny + top))) {
                    next[n] = cell;
                    queue[tail++] = n;
                }
            }
        }
        if (next[start] == -1) {
            return null;
        }
        // Both the start and the goal are counted, so neighbouring cells give a path of 2.
        int length = 1;
        for (int cell = start; cell != goal; cell = next[cell]) {
            ++length;
        }
        final short[] path = new short[length];
        int cell = start;
        for (int i = 0; i < length; ++i) {
            // For example, column 3, row 5 packs to 0x0305. The row has only the low 8 bits, so
            // rows above 255 cannot be unpacked.
            path[i] = (short)((cell % w + left) << 8 | (cell / w + top));
            cell = next[cell];
        }
        return path;
    }

    /**
     * Draws the ground and the tiles in view; the canvas is already moved to map coordinates.
     */
    public final void paint(final Canvas canvas) {
        final Camera view = BaseScreen.view;
        final int[] ground = { 0x5A7A3A, 0xC8B070, 0x707070, 0xE8E8F0, 0x3060A0 };
        // A backgroundType outside 0..4 draws dark 0x202020.
        canvas.setColor((this.backgroundType >= 0 && this.backgroundType < ground.length) ? ground[this.backgroundType] : 0x202020);
        canvas.fillRect(view.x, view.y, Display2.screenWidth, Display2.screenHeight);
        if (this.tiles == null || this.tilesWide == 0) {
            return;
        }
        final Sheet sheet = Sheet.get("/map/tile" + this.style + ".png", Audio.tileSize, Audio.tileSize);
        // Only the cells in view are drawn; the last column and row are inclusive, so partly
        // visible cells show.
        final int firstCol = Math.max(0, view.x / Audio.tileSize);
        final int firstRow = Math.max(0, view.y / Audio.tileSize);
        final int lastCol = Math.min(this.tilesWide - 1, (view.x + Display2.screenWidth) / Audio.tileSize);
        final int lastRow = Math.min(this.tilesHigh - 1, (view.y + Display2.screenHeight) / Audio.tileSize);
        for (int row = firstRow; row <= lastRow; ++row) {
            for (int col = firstCol; col <= lastCol; ++col) {
                final int i = row * this.tilesWide + col;
                // When tiles is shorter than the map, the cells past its end are not drawn.
                if (i < this.tiles.length) {
                    // & 0xFF reads tile indexes 0..255 instead of negative bytes.
                    sheet.paint(this.tiles[i] & 0xFF, col * Audio.tileSize, row * Audio.tileSize, canvas);
                }
            }
        }
    }
}
