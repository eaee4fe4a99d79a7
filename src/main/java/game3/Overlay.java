package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Display2;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The mood of a stage: its music and its weather. play() starts the stage's music track and
 * picks the weather from the stage's effect id: 1 rain, 2 snow, 3 falling leaves, 0 none. The
 * sky is drawn behind everything, the weather over the scene, both in screen coordinates
 * whatever translation the canvas has.
 */
public final class Overlay {
    /**
     * Indexed by weather(): 0 none, 1 rain, 2 snow, 3 leaves.
     */
    private static final int[] SKY_TOP = {0x0c1838, 0x1a2a4a, 0x3a4a6a, 0x2a3a1a};
    private static final int[] SKY_BOTTOM = {0x3a5a8a, 0x28384a, 0x8a9aaa, 0x6a7a3a};

    /** 0 paused (a menu is over the stage), 1 running. */
    public byte state;
    public byte musicId;
    public short effectId;
    private int[] particleX;
    private int[] particleY;
    private int[] particleSpeed;
    private int frame;
    private Player player;

    public Overlay() {
        reset();
    }

    /**
     * No music, no weather.
     */
    public final void reset() {
        stopMusic();
        this.state = 1;
        this.musicId = 0;
        this.effectId = 0;
        this.frame = 0;
        this.particleX = new int[0];
        this.particleY = new int[0];
        this.particleSpeed = new int[0];
    }

    /**
     * Starts the stage's music (track 0 is silence) and its weather.
     */
    public final void play(byte musicId, short effectId) {
        // The previous track is stopped so two players never play together.
        stopMusic();
        this.musicId = musicId;
        this.effectId = effectId;
        this.state = 1;
        // 20 particles on low-memory phones, 50 otherwise, and none without weather.
        int count = weather() == 0 ? 0 : Game.lowMemory ? 20 : 50;
        this.particleX = new int[count];
        this.particleY = new int[count];
        this.particleSpeed = new int[count];
        for (int i = 0; i < count; ++i) {
            this.particleX[i] = MathUtil.nextInt(Display2.screenWidth + 1);
            this.particleY[i] = MathUtil.nextInt(Display2.screenHeight + 1);
            this.particleSpeed[i] = 2 + MathUtil.nextInt(4);
        }
        // Zero and negative ids play nothing.
        if (musicId > 0) {
            // For example, track 3 loads "/music/3.mid".
            startMusic("/music/" + musicId + ".mid");
        }
    }

    private int weather() {
        // Ids outside 1 to 3 count as no weather, which also keeps the sky tables' index in range.
        return this.effectId >= 1 && this.effectId <= 3 ? this.effectId : 0;
    }

    private void startMusic(String path) {
        try {
            InputStream in = getClass().getResourceAsStream(path);
            // A missing track simply plays no music.
            if (in == null) {
                return;
            }
            this.player = Manager.createPlayer(in, "audio/midi");
            // A loop count of -1 repeats the track until it is stopped.
            this.player.setLoopCount(-1);
            this.player.start();
        } catch (Throwable e) {
            // a phone without sound plays none
            this.player = null;
        }
    }

    private void stopMusic() {
        if (this.player != null) {
            try {
                this.player.close();
            } catch (Throwable e) {
                // nothing left to stop
            }
            this.player = null;
        }
    }

    /**
     * 0 pauses the stage's mood while a menu is over it, 1 runs it again.
     */
    public final void setState(byte state) {
        this.state = state;
        if (this.player != null) {
            try {
                if (state == 0) {
                    this.player.stop();
                } else {
                    this.player.start();
                }
            } catch (Throwable e) {
                // A player that fails is dropped; music stays off until the next play().
                this.player = null;
            }
        }
    }

    /**
     * Moves the weather on by one frame.
     */
    public final void update() {
        // While paused, particles stay where they are.
        if (this.state == 0) {
            return;
        }
        int kind = weather();
        for (int i = 0; i < this.particleX.length; ++i) {
            if (kind == 1) {
                // Rain falls at three times its speed and drifts 1 pixel left per frame.
                this.particleY[i] += this.particleSpeed[i] * 3;
                this.particleX[i] -= 1;
            } else {
                // Snow and leaves fall at half speed plus 1: speed 4 gives 3 pixels.
                this.particleY[i] += this.particleSpeed[i] / 2 + 1;
                // snow and leaves sway from side to side
                this.particleX[i] += (this.frame + i) / 8 % 2 == 0 ? 1 : -1;
            }
            // A particle below the screen starts again just above the top at a new x.
            if (this.particleY[i] > Display2.screenHeight) {
                this.particleY[i] = -4;
                this.particleX[i] = MathUtil.nextInt(Display2.screenWidth + 1);
            }
            // One drifted past the left edge comes back at the right.
            if (this.particleX[i] < -4) {
                this.particleX[i] = Display2.screenWidth;
            }
        }
    }

    /**
     * Steps the sky's slow animation.
     */
    public final void animate() {
        if (this.state != 0) {
            // The frame counter also sets the sway phase in update().
            ++this.frame;
        }
    }

    /**
     * The sky, a gradient of eight bands for the stage's weather, over the whole screen.
     */
    public final void drawBackground(Canvas g) {
        int kind = weather();
        int top = SKY_TOP[kind];
        int bottom = SKY_BOTTOM[kind];
        // The translation is undone so the sky covers the screen, not the scene.
        int ox = -g.graphics.getTranslateX();
        int oy = -g.graphics.getTranslateY();
        int bands = 8;
        // The +1 makes eight bands cover the height despite rounding: 320 / 8 + 1 = 41, and 8 × 41
        // = 328.
        int bandHeight = Display2.screenHeight / bands + 1;
        for (int i = 0; i < bands; ++i) {
            // A linear blend from band 0 (top colour) to band 7 (bottom colour). For red 0x0c to
            // 0x3a, band 3 gives (12 × 4 + 58 × 3) / 7 = 31.
            int r = ((top >> 16 & 0xff) * (bands - 1 - i) + (bottom >> 16 & 0xff) * i) / (bands - 1);
            int gr = ((top >> 8 & 0xff) * (bands - 1 - i) + (bottom >> 8 & 0xff) * i) / (bands - 1);
            int b = ((top & 0xff) * (bands - 1 - i) + (bottom & 0xff) * i) / (bands - 1);
            g.setColor(r << 16 | gr << 8 | b);
            g.fillRect(ox, oy + i * bandHeight, Display2.screenWidth, bandHeight);
        }
    }

    /**
     * The falling rain, snow or leaves.
     */
    public final void drawEffects(Canvas g) {
        int kind = weather();
        int ox = -g.graphics.getTranslateX();
        int oy = -g.graphics.getTranslateY();
        for (int i = 0; i < this.particleX.length; ++i) {
            int x = ox + this.particleX[i];
            int y = oy + this.particleY[i];
            if (kind == 1) {
                g.setColor(0x9ab4e0);
                g.drawLine(x, y, x - 1, y + 5);
            } else if (kind == 2) {
                g.setColor(0xffffff);
                g.fillRect(x, y, 2, 2);
            } else {
                g.setColor(i % 2 == 0 ? 0xc86a1a : 0x8a9a2a);
                g.fillRect(x, y, 3, 2);
            }
        }
    }

    /**
     * The front of the weather: in rain a darker band along the top of the screen.
     */
    public final void drawForeground(Canvas g) {
        if (weather() == 1) {
            int ox = -g.graphics.getTranslateX();
            int oy = -g.graphics.getTranslateY();
            g.setColor(0x101828);
            // Three 1-pixel lines, at y 0, 2 and 4.
            for (int y = 0; y < 6; y += 2) {
                g.fillRect(ox, oy + y, Display2.screenWidth, 1);
            }
        }
    }
}
