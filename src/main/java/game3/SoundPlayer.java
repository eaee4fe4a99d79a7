package game3;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the game's short sounds (/sound/<id>.mid or .wav in the jar), one at a time, while sound
 * is on. A missing sound or a phone without sound support is skipped quietly.
 */
public final class SoundPlayer {
    public static Player player;

    static {
        Static.regClass(135);
        cinitclone();
    }

    public static void cinitclone() {
        player = null;
    }

    public static void play(int id) {
        if (!World.soundOn) {
            return;
        }
        // Closing the previous player first keeps only one sound playing at a time.
        stop();
        try {
            String type = "audio/midi";
            InputStream in = SoundPlayer.class.getResourceAsStream("/sound/" + id + ".mid");
            // A missing .mid falls back to the .wav of the same id, and the content type is
            // switched with it.
            if (in == null) {
                type = "audio/x-wav";
                in = SoundPlayer.class.getResourceAsStream("/sound/" + id + ".wav");
            }
            // With neither file in the jar, nothing plays and player stays null.
            if (in == null) {
                return;
            }
            player = Manager.createPlayer(in, type);
            player.start();
        } catch (Exception e) {
            // Any failure to create or start a player leaves player null, so nothing plays and
            // stop() has nothing to close.
            player = null;
        }
    }

    public static void stop() {
        if (player != null) {
            try {
                player.close();
            } catch (Exception e) {
            }
            player = null;
        }
    }
}
