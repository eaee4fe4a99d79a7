/*
 * Runs one of several animated sprite or particle effects chosen by a numeric type code. The
 * constructor picks the frame sheet, animation period and any starting particles for that code,
 * and draw, drawOverlay and update each switch on the same code. draw derives its frame indexes
 * from GameState.frame. update moves, recycles or spawns entries in the shared particles list and,
 * for every type, marks the effect expired once more than delay has passed since startTime.
 * setDelay should be called before updating, because with the zero defaults expired turns true as
 * soon as GameState.now exceeds zero.
 */
package game;

import game.com.silvershield.onepiece.Canvas;
import game.com.silvershield.onepiece.EntityList;

public final class SpriteEffect
{
    public short type;
    /**
     * Set to -1 by the constructor for types 2018 to 2022 and flipped between -1 and 0 by update
     * for type 2017; other types leave it at 0.
     */
    public byte state;
    public int delay;
    public int yOffset;
    /**
     * Set by update once the delay has run out; nothing in this class sets it back to false.
     */
    public boolean expired = false;
    public boolean hidden = false;

    private int color;
    private long startTime;
    private Frame sheet;
    private Frame altSheet;
    /**
     * Particles for the particle-based types, filled in the constructor, except for 2021 and 2022,
     * whose entries update spawns and removes over time.
     */
    private EntityList particles = new EntityList();
    /**
     * Update counter used only by types 2021 and 2022 to schedule spawns.
     */
    private int tick;
    /**
     * Game frames per animation step; the constructor always overwrites this initializer, setting
     * 6 unless the type then picks 2, 3 or 4.
     */
    private byte period = 1;
    /**
     * Frame sequence for type 2023; no other type assigns it.
     */
    private int[] frames;

    public short offsetX;
    public short offsetY;
    public short variant;

    public EntityList pool = new EntityList();

    public SpriteEffect(short type)
    {
        this.type = type;
        this.state = 0;
        this.period = 6;

        switch (type)
        {
        // Types 2018, 2019 and 2020 share one sheet setup; draw shows each only during a different
        // third of a 24-frame cycle, so together they take turns.
        case 2018:
            state = -1;
            period = 3;
            sheet = new Frame(203, 33, 24);
            return;
        case 2019:
            state = -1;
            period = 3;
            sheet = new Frame(203, 33, 24);
            return;
        case 2020:
            state = -1;
            period = 3;
            sheet = new Frame(203, 33, 24);
            return;
        case 2010:
            sheet = new Frame(105, 5, 5);
            altSheet = new Frame(110, 5, 5);

            // Easy mode halves the particle count to 8.
            int count = 16;
            if (GameState.easyMode) count = 8;

            for (int k = 0; k < count; k++)
            {
                Particle p = new Particle();
                // Pairs of particles share an x that steps by 8: k = 0,1 give -16, k = 2 to 5 give
                // -8, k = 6 to 9 give 0, up to 16 for k = 14,15; in easy mode k stops at 7, so x
                // only reaches 0.
                p.x = -16 + ((k / 2 + 1) / 2 << 3);
                p.y = 0;

                // Odd k start at y -50 with vy 5 while even k start at 0 with vy -5; kind 1 makes
                // draw take these from altSheet instead of sheet.
                if (k % 2 == 1)
                {
                    p.kind = 1;
                    p.y = -50;
                    p.frame = MathUtil.nextInt(altSheet.frameCount);
                }
                else
                {
                    p.kind = 0;
                    p.frame = MathUtil.nextInt(sheet.frameCount);
                }

                // startX and startY are where update puts a particle back once its age reaches its
                // life.
                p.startX = p.x;
                p.startY = p.y;
                p.vx = 0;

                if (k % 2 == 1)
                    p.vy = 5;
                else
                    p.vy = -5;

                p.life = 10;
                particles.add(p);
            }
            return;
        case 2008:
            sheet = new Frame(105, 5, 5);

            int particleCount = 16;
            if (GameState.easyMode) particleCount = 8;

            for (int k = 0; k < particleCount; k++)
            {
                Particle p = new Particle();
                p.frame = MathUtil.nextInt(sheet.frameCount);
                // k % 8 repeats the x pattern for the second eight: k = 0 gives -16, k = 1,2 give
                // -8, k = 3,4 give 0, k = 5,6 give 8, k = 7 gives 16.
                p.x = -16 + ((k % 8 + 1) / 2 << 3);
                p.y = 0;

                if (k % 2 == 1)
                {
                    p.y = -50;
                }

                p.startX = p.x;
                p.startY = p.y;
                p.vx = 0;

                if (k % 2 == 1)
                    p.vy = 3;
                else
                    p.vy = -3;

                p.life = 20;

                // the second half starts midway through its life
                if (k >= 8)
                {
                    // startY was captured above, so after its first reset a second-half particle
                    // returns to 0 or -50 rather than -25.
                    p.y = -25;
                    p.age = p.life / 2;
                }

                particles.add(p);
            }
            return;
        case 1002:
            sheet = new Frame(110, 5, 5);

            // Half as many, 6, in easy mode.
            int particleCount2 = 12;
            if (GameState.easyMode) particleCount2 = 6;

            for (int k = 0; k < particleCount2; k++)
            {
                // The random position is stored as startX and startY, so each particle keeps
                // looping back to the same random spot.
                Particle p = new Particle(MathUtil.nextSigned(22), 8 - MathUtil.nextInt(18));
                p.frame = MathUtil.nextInt(sheet.frameCount);
                p.startX = p.x;
                p.startY = p.y;
                p.vx = 0;
                p.vy = -MathUtil.nextRange(2, 4);
                p.life = MathUtil.nextRange(15, 20);
                particles.add(p);
            }
            return;
        case 1019:
        case 1020:
        case 1021:
        case 1022:
        case 1023:
            // Types 1019 to 1023 differ only in fill colour; they load no sheet, and draw paints
            // plain squares instead.
            if (type == 1019)
                color = -7886265;
            else if (type == 1020)
                color = -4816733;
            else if (type == 1021)
                color = -1992897;
            else if (type == 1022)
                color = -9466447;
            else if (type == 1023)
                color = -4970203;

            // Always 20 particles; easy mode does not reduce this group.
            for (int k = 0; k < 20; k++)
            {
                Particle p = new Particle();
                p.x = MathUtil.nextSigned(15);
                p.y = 10 - MathUtil.nextInt(40);
                // kind is reused as the side length of the square draw fills for this particle.
                p.kind = 1 + MathUtil.nextInt(3);
                p.vy = -4;
                particles.add(p);
            }
            return;
        case 1010:
        case 1011:
        case 1012:
        case 1013:
        case 1014:
            // All five types share one sheet; respawn gives each type a different kind, which draw
            // uses to pick a block of five frames.
            sheet = new Frame(176, 3, 25, 1);

            int rainCount = 20;
            if (GameState.easyMode) rainCount = 10;

            for (int k = 0; k < rainCount; k++)
            {
                Particle p = new Particle();
                // respawn sets frame, position and kind but not vy, so the vy set here survives
                // every later respawn.
                respawn(p);
                p.vy = -5;
                particles.add(p);
            }
            return;
        case 2017:
            // draw and update both cycle through frameCount + 1 steps at this period.
            period = 2;
            yOffset = 5;
            sheet = new Frame(180, 32, 63);
            return;
        case 1003:
            sheet = new Frame(90, 26, 19);
            return;
        case 2021:
            sheet = new Frame(248, 40, 15);
            state = -1;
            return;
        case 2022:
            sheet = new Frame(249, 42, 19);
            state = -1;
            return;
        case 2023:
            sheet = new Frame(250, 57, 57);
            period = 4;
            // frames[0] stays 0, giving the ping-pong sequence 0, 1, 2, 1.
            frames = new int[4];
            frames[1] = 1;
            frames[2] = 2;
            frames[3] = 1;
            yOffset = 10;
            return;
        default:
            return;
        }
    }

    /**
     * Starts the lifetime: update reports expired once GameState.now is more than paramInt past
     * the time of this call.
     */
    public final void setDelay(int paramInt)
    {
        this.startTime = GameState.now;
        this.delay = paramInt;
    }

    /**
     * Renders the effect at (x1, y1) by type; types with no case here, and types whose time window
     * is closed, draw nothing this frame.
     */
    public final void draw(Canvas g, int x1, int y1)
    {
        switch (type)
        {
        case 2023:
        {
            // Example: frame 37 gives 37 / 4 = 9, 9 % 4 = 1, so frames[1], which is 1, is drawn.
            int idx = GameState.frame / period % frames.length;
            sheet.draw(frames[idx], x1, y1 + yOffset, 0, 33, g);
            return;
        }
        case 2021:
            // Draws each spawned particle starting at its frame's offset in the sheet; drawOverlay
            // reads the same frame 8 further along. Nothing is drawn while sheet.image() returns
            // null.
            for (int k = 0; k < particles.size(); k++)
            {
                Particle p = (Particle)particles.get(k);
                if (sheet.image() != null)
                {
                    g.drawSprite(sheet.image(), 0, p.frame * sheet.frameWidth, sheet.sheetId, 8, 0, x1 + p.x, y1 + p.y - 7 + 3, 33);
                }
            }
            return;
        case 2022:
            // Same as 2021, with drawOverlay reading 10 further along.
            for (int k = 0; k < particles.size(); k++)
            {
                Particle p = (Particle)particles.get(k);
                if (sheet.image() != null)
                {
                    g.drawSprite(sheet.image(), 0, p.frame * sheet.frameWidth, sheet.sheetId, 10, 0, x1 + p.x, y1 + p.y - 9 + 3, 33);
                }
            }
            return;
        default:
            return;
        case 2018:
            // Visible in the first third of each 24-frame cycle, alternating frames 0 and 1 every
            // 3 frames; e.g. frame 30 gives 30 % 24 = 6, so it is shown, with 30 / 3 % 2 = 0.
            if (GameState.frame % 24 < 8)
            {
                int idx = GameState.frame / period % 2;
                sheet.draw(idx, x1, y1 + yOffset, 0, 3, g);
            }
            return;
        case 2019:
            // Last third of the cycle, alternating frames 4 and 5.
            if (GameState.frame % 24 >= 16)
            {
                int idx = 4 + GameState.frame / period % 2;
                sheet.draw(idx, x1, y1 + yOffset, 0, 3, g);
            }
            return;
        case 2020:
            // Middle third of the cycle, alternating frames 2 and 3.
            if ((GameState.frame % 24 >= 8) && (GameState.frame % 24 < 16))
            {
                int idx = 2 + GameState.frame / period % 2;
                sheet.draw(idx, x1, y1 + yOffset, 0, 3, g);
            }
            return;
        case 1019:
        case 1020:
        case 1021:
        case 1022: case 1023:
            // One colour for all squares, each kind pixels wide and high.
            g.setColor(color);
            for (int k = 0; k < particles.size(); k++)
            {
                Particle p = (Particle)particles.get(k);
                g.fillRect(x1 + p.x, y1 + p.y, p.kind, p.kind);
            }
            return;
        case 2008:
            for (int k = 0; k < particles.size(); k++)
            {
                Particle p = (Particle)particles.get(k);
                // Adding age advances the animation as the particle ages, while the random start
                // frame staggers neighbours; e.g. frame 3 with age 4 on a sheet of 5 frames shows
                // frame 2.
                int frame = (p.frame + p.age) % sheet.frameCount;
                sheet.draw(frame, x1 + p.x, y1 + p.y, 0, 3, g);
            }
            return;
        case 2010:
            for (int k = 0; k < particles.size(); k++)
            {
                Particle p = (Particle)particles.get(k);
                // kind 0 draws from sheet and kind 1 from altSheet, each wrapped by its own
                // frameCount.
                if (p.kind == 0)
                {
                    int frame = (p.frame + p.age) % sheet.frameCount;
                    sheet.draw(frame, x1 + p.x, y1 + p.y, 0, 3, g);
                }
                else
                {
                    int frame = (p.frame + p.age) % altSheet.frameCount;
                    altSheet.draw(frame, x1 + p.x, y1 + p.y, 0, 3, g);
                }

            }
            return;
        case 1002:
            for (int k = 0; k < particles.size(); k++)
            {
                Particle p = (Particle)particles.get(k);
                int frame = (p.frame + p.age) % sheet.frameCount;
                sheet.draw(frame, x1 + p.x, y1 + p.y, 0, 3, g);
            }
            return;
        case 1003:
        {
            int idx = GameState.frame / period % sheet.frameCount;
            sheet.draw(idx, x1, y1 + yOffset, 0, 3, g);
            return;
        }
        case 1010:
        case 1011:
        case 1012:
        case 1013:
        case 1014:
            for (int k = 0; k < particles.size(); k++)
            {
                Particle p = (Particle)particles.get(k);
                // kind selects a block of five frames and p.frame, from nextInt(5) in respawn, the
                // frame within it; e.g. kind 3 with frame 2 draws variant 17.
                sheet.drawVariant(p.frame + p.kind * 5, x1 + p.x, y1 + p.y, 0, 3, g);
            }
            return;
        case 2017:
            // one extra step in the cycle leaves the effect blank
            int idx2 = GameState.frame / period % (sheet.frameCount + 1);
            if (idx2 < sheet.frameCount)
                sheet.draw(idx2, x1, y1 + yOffset, 0, 33, g);
            return;
        }
    }

    /**
     * Second drawing pass that only types 2021 and 2022 use; every other type draws nothing here.
     */
    public final void drawOverlay(Canvas g, int x1, int y1)
    {
        switch (type)
        {
            case 2021:
            for (int k = 0; k < particles.size(); k++)
            {
                Particle p = (Particle)particles.get(k);
                if (sheet.image() != null)
                {
                    g.drawSprite(sheet.image(), 0, p.frame * sheet.frameWidth + 8, sheet.sheetId, 7, 0, x1 + p.x, y1 + p.y + 3, 33);
                }
            }
            return;
            case 2022:
            for (int k = 0; k < particles.size(); k++)
            {
                Particle p = (Particle)particles.get(k);
                if (sheet.image() != null)
                {
                    g.drawSprite(sheet.image(), 0, p.frame * sheet.frameWidth + 10, sheet.sheetId, 9, 0, x1 + p.x, y1 + p.y + 3, 33);
                }
            }
            return;
        }
    }

    /**
     * Advances the current type by one step, then checks the lifetime for every type, so types
     * with empty cases still expire.
     */
    public final void update()
    {
        switch (type)
        {
        case 2017:
            // Same step count as draw; state flips on every update call that falls on the blank
            // step.
            int idx = GameState.frame / period % (sheet.frameCount + 1);
            if (idx == sheet.frameCount)
            {
                if (state == -1)
                    state = 0;
                else
                    state = -1;
            }
            break;
        case 2010:
            for (int k = 0; k < particles.size(); k++) {
                Particle p;
                (p = (Particle)particles.get(k)).update();
                // Once age reaches life the particle goes back to its start position with age 0,
                // so the effect loops until it expires; types 2008 and 1002 below do the same.
                if (p.age >= p.life)
                {
                    p.age = 0;
                    p.x = p.startX;
                    p.y = p.startY;
                }
            }
            break;
        case 2008:
            for (int k = 0; k < particles.size(); k++) {
                Particle p;
                (p = (Particle)particles.get(k)).update();
                if (p.age >= p.life)
                {
                    p.age = 0;
                    p.x = p.startX;
                    p.y = p.startY;
                }
            }
            break;
        case 1002:
            for (int k = 0; k < particles.size(); k++) {
                Particle p;
                (p = (Particle)particles.get(k)).update();
                if (p.age >= p.life) {
                    p.age = 0;
                    p.x = p.startX;
                    p.y = p.startY;
                }
            }
            break;
        case 1023:
            for (int k = 0; k < particles.size(); k++)
            {
                Particle p = (Particle)particles.get(k);
                p.x += p.vx;
                p.y += p.vy;

                // Once y reaches -70 or less, the square is re-seeded at a random position with a
                // new size, keeping its vx and vy; types 1019 to 1022 below repeat this.
                if (p.y <= -70)
                {
                    p.x = MathUtil.nextSigned(15);
                    p.y = 10 - MathUtil.nextInt(40);
                    p.kind = 1 + MathUtil.nextInt(3);
                }
            }
            break;
        case 1022:
            for (int k = 0; k < particles.size(); k++)
            {
                Particle p = (Particle)particles.get(k);
                p.x += p.vx;
                p.y += p.vy;

                if (p.y <= -70)
                {
                    p.x = MathUtil.nextSigned(15);
                    p.y = 10 - MathUtil.nextInt(40);
                    p.kind = 1 + MathUtil.nextInt(3);
                }
            }
            break;
        case 1021:
            for (int k = 0; k < particles.size(); k++)
            {
                Particle p = (Particle)particles.get(k);
                p.x += p.vx;
                p.y += p.vy;

                if (p.y <= -70)
                {
                    p.x = MathUtil.nextSigned(15);
                    p.y = 10 - MathUtil.nextInt(40);
                    p.kind = 1 + MathUtil.nextInt(3);
                }
            }
            break;
        case 1020:
            for (int k = 0; k < particles.size(); k++)
            {
                Particle p = (Particle)particles.get(k);
                p.x += p.vx;
                p.y += p.vy;

                if (p.y <= -70)
                {
                    p.x = MathUtil.nextSigned(15);
                    p.y = 10 - MathUtil.nextInt(40);
                    p.kind = 1 + MathUtil.nextInt(3);
                }
            }
            break;
        case 1019:
            for (int k = 0; k < particles.size(); k++)
            {
                Particle p = (Particle)particles.get(k);
                p.x += p.vx;
                p.y += p.vy;

                if (p.y <= -70)
                {
                    p.x = MathUtil.nextSigned(15);
                    p.y = 10 - MathUtil.nextInt(40);
                    p.kind = 1 + MathUtil.nextInt(3);
                }
            }
            break;
        case 1014:
            for (int k = 0; k < particles.size(); k++)
            {
                Particle p = (Particle)particles.get(k);
                p.x += p.vx;
                p.y += p.vy;

                // Same pattern with a -90 limit, handing the particle to respawn; types 1010 to
                // 1013 below repeat this.
                if (p.y <= -90)
                {
                    respawn(p);
                }
            }
            break;
        case 1013:
            for (int k = 0; k < particles.size(); k++)
            {
                Particle p = (Particle)particles.get(k);
                p.x += p.vx;
                p.y += p.vy;

                if (p.y <= -90)
                {
                    respawn(p);
                }
            }
            break;
        case 1012:
            for (int k = 0; k < particles.size(); k++)
            {
                Particle p = (Particle)particles.get(k);
                p.x += p.vx;
                p.y += p.vy;

                if (p.y <= -90)
                {
                    respawn(p);
                }
            }
            break;
        case 1011:
            for (int k = 0; k < particles.size(); k++)
            {
                Particle p = (Particle)particles.get(k);
                p.x += p.vx;
                p.y += p.vy;

                if (p.y <= -90)
                {
                    respawn(p);
                }
            }
            break;
        case 1010:
            for (int k = 0; k < particles.size(); k++)
            {
                Particle p = (Particle)particles.get(k);
                p.x += p.vx;
                p.y += p.vy;

                if (p.y <= -90)
                {
                    respawn(p);
                }
            }
            break;
        case 1003:
            break;
        case 2021:
        case 2022:
            // tick starts at 0 and becomes 1 on the first update, so the first spawn happens at
            // tick 2.
            tick += 1;
            // age out the spawned particles
            for (int k = 0; k < particles.size(); k++)
            {
                Particle p = (Particle)particles.get(k);
                if (p.kind == 1)
                {
                    p.age += 1;
                    if (p.age >= p.life)
                    {
                        particles.remove(p);
                        // Removal shifts later entries down one index, so k steps back to avoid
                        // skipping the next particle.
                        k--;
                    }
                }
            }
            // spawn a new particle every other tick of a 12-tick cycle
            if (tick % 12 == 0)
            {
                // Each later slot spawns 6 higher with one less life: y runs 4, -2, ..., -26 and
                // life 8 down to 3. Ageing runs before spawning, so a new particle is not aged in
                // the update that creates it.
                Particle p = new Particle();
                p.y = 4;
                p.frame = 0;
                p.kind = 1;
                p.life = 8;
                particles.add(p);
            }
            else if (tick % 12 == 2)
            {
                Particle p = new Particle();
                p.y = -2;
                p.frame = 0;
                p.kind = 1;
                p.life = 7;
                particles.add(p);
            }
            else if (tick % 12 == 4)
            {
                Particle p = new Particle();
                p.y = -8;
                p.frame = 1;
                p.kind = 1;
                p.life = 6;
                particles.add(p);
            }
            else if (tick % 12 == 6)
            {
                Particle p = new Particle();
                p.y = -14;
                p.frame = 2;
                p.kind = 1;
                p.life = 5;
                particles.add(p);
            }
            else if (tick % 12 == 8)
            {
                Particle p = new Particle();
                p.y = -20;
                p.frame = 3;
                p.kind = 1;
                p.life = 4;
                particles.add(p);
            }
            else if (tick % 12 == 10)
            {
                Particle p = new Particle();
                p.y = -26;
                p.frame = 3;
                p.kind = 1;
                p.life = 3;
                particles.add(p);
            }
            break;
        case 2018:
            break;
        case 2019:
            break;
        case 2020:
            break;
        }

        // Strict comparison: with delay 100 the effect expires on the first update more than 100
        // after startTime.
        if (GameState.now - startTime > delay)
        {
            expired = true;
        }
    }

    /**
     * Re-seeds a rain particle with a random frame and position and sets kind from the type; only
     * types 1010 to 1014 call it, and callers ignore the returned particle. The kinds do not
     * follow type order: 1012 gets 3 and 1013 gets 2.
     */
    private Particle respawn(Particle p)
    {
        p.frame = MathUtil.nextInt(5);
        p.x = MathUtil.nextSigned(15);
        p.y = 10 - MathUtil.nextInt(40);

        if (type == 1010)
            p.kind = 0;
        else if (type == 1011)
            p.kind = 1;
        else if (type == 1012)
            p.kind = 3;
        else if (type == 1013)
            p.kind = 2;
        else if (type == 1014)
            p.kind = 4;
        return p;
    }
}
