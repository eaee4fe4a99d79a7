package game3;

/**
 * What the hero picks up by itself (Hero.update, autoMove): lootRules[0] for kind-3 drops (0 all,
 * 3 none, other values only subtypes above it), lootRules[1] for kind-4 drops (0 all, 1 subtype
 * 6 only, 2 subtype 4 only, 3 none), lootRules[2] for subtype-5 drops (0 take). The player
 * chooses them on the game settings screen (ThirdOptionScreen); Hud keeps them with the settings.
 */
public final class Stance {
    public static byte[] lootRules;

    static {
        Static.regClass(136);
        cinitclone();
    }

    public static void cinitclone() {
        // All three rules start at 0, which picks everything up until the saved settings are put
        // in.
        lootRules = new byte[3];
    }
}
