package game3.com.silvershield.onepiece;

import game3.Game;

import javax.microedition.lcdui.Graphics;

/**
 * The one canvas of the game: full screen, it runs the frame loop on its own thread and hands the
 * keys, the pointer and each frame's graphics on to Game.
 */
public final class GameCanvas extends javax.microedition.lcdui.Canvas implements Runnable {
    /** Milliseconds one frame should take. */
    private static final int FRAME_TIME = 50;

    private volatile boolean running;
    private Thread thread;

    public GameCanvas() {
        setFullScreenMode(true);
        Display2.setSize(getWidth(), getHeight());
    }

    public final void start() {
        running = true;
        (thread = new Thread(this)).start();
    }

    /**
     * Ends the frame loop, and returns once the frame under way is done.
     */
    public final void stop() {
        running = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
            // the loop still ends after its frame
        }
    }

    public final void run() {
        Game.start();
        while (running) {
            long begin = System.currentTimeMillis();
            try {
                Game.update();
            } catch (Exception e) {
                e.printStackTrace();
            }
            repaint();
            serviceRepaints();
            long spent = System.currentTimeMillis() - begin;
            if (spent < FRAME_TIME) {
                try {
                    Thread.sleep(FRAME_TIME - spent);
                } catch (InterruptedException e) {
                    running = false;
                }
            }
        }
    }

    protected final void paint(Graphics graphics) {
        try {
            Game.paint(new Canvas(graphics));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected final void sizeChanged(int width, int height) {
        Display2.setSize(width, height);
    }

    protected final void keyPressed(int keyCode) {
        Game.onKeyPressed(keyCode, gameAction(keyCode));
    }

    protected final void keyReleased(int keyCode) {
        Game.onKeyReleased(keyCode, gameAction(keyCode));
    }

    protected final void pointerPressed(int x, int y) {
        Game.onPointerPressed(x, y);
    }

    protected final void pointerDragged(int x, int y) {
        Game.onPointerDragged(x, y);
    }

    protected final void pointerReleased(int x, int y) {
        Game.onPointerReleased(x, y);
    }

    /**
     * The game action of the key (UP, LEFT, FIRE ...), 0 for a key that has none.
     */
    private int gameAction(int keyCode) {
        try {
            return getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
