package game3;

import game3.com.silvershield.onepiece.EntityList;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;

/**
 * The battle tests' scene: the hero in the map of MapServer, monsters the server spawns next to
 * it, and the damage numbers (FloatingText) the world shows.
 */
final class BattleScene {
    static MapServer server;

    private BattleScene() {
    }

    /** Plays the hero into the town map. */
    static void enter() throws Exception {
        server = MapServer.enterMap();
    }

    /** A monster (kind 1) the server spawns (cmd 4): id, type 1, at x, y, level 1, team 0. */
    static Actor spawnMonster(final int id, final int x, final int y, final int hp, final int maxHp) throws Exception {
        // Fields in the order cmd 4 is read: id, type, x, y, level, hp, max hp, two zero shorts, a
        // zero byte. x and y go out as shorts, so they must fit -32768..32767.
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        final DataOutputStream o = new DataOutputStream(body);
        o.writeShort(id);
        o.writeShort(1);
        o.writeShort(x);
        o.writeShort(y);
        o.writeShort(1);
        o.writeInt(hp);
        o.writeInt(maxHp);
        o.writeShort(0);
        o.writeShort(0);
        o.writeByte(0);
        GameHost.send(4, body.toByteArray());
        // The wait's result is dropped: after 5 s without the monster this returns null.
        GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return Actor.find(id, (byte) 1) != null;
            }
        }, 5000);
        return Actor.find(id, (byte) 1);
    }

    /** Whether the world shows (a running FloatingText) exactly this text. */
    static boolean shows(final String text) throws Exception {
        // The text field is private, so it is read by reflection; renaming it breaks this at run
        // time.
        final Field field = FloatingText.class.getDeclaredField("text");
        field.setAccessible(true);
        for (int i = 0; i < World.effects.size(); ++i) {
            final Object sprite = World.effects.get(i);
            // Finished texts are skipped, so a number left over from an earlier hit does not
            // count.
            if (sprite instanceof FloatingText && !((FloatingText) sprite).finished && text.equals(field.get(sprite))) {
                return true;
            }
        }
        return false;
    }

    /** Waits until the world shows the text; false when it does not within the time. */
    static boolean showsSoon(final String text, final long millis) throws Exception {
        // The world is looked at before the deadline is checked, so a text already shown counts
        // even with no time to wait.
        final long end = System.currentTimeMillis() + millis;
        while (!shows(text)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
        }
        return true;
    }

    /** The skill stage World runs (or ran) at the monster of that id, or null. */
    static BossStage stageAt(final int monsterId) {
        // the game's loop edits the list meanwhile: a miss is retried by the caller's wait
        try {
            return findStageAt(monsterId);
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }

    private static BossStage findStageAt(final int monsterId) {
        // From the end, so the newest stage at that monster wins.
        for (int i = World.enemies.size() - 1; i >= 0; --i) {
            final Object sprite = World.enemies.get(i);
            // Only the first target's id is compared.
            if (sprite instanceof BossStage && ((BossStage) sprite).targets != null && ((BossStage) sprite).targets.size() > 0
                    && ((SpawnEntry) ((BossStage) sprite).targets.get(0)).id == monsterId) {
                return (BossStage) sprite;
            }
        }
        return null;
    }

    /** Waits for the skill stage at the monster of that id. */
    static BossStage awaitStageAt(final int monsterId) throws InterruptedException {
        GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return stageAt(monsterId) != null;
            }
        }, 5000);
        // Null when no stage came within 5 s.
        return stageAt(monsterId);
    }

    /** The hero learns Bolt (skill 9, a bolt that flies to its target) of that range, in its first quick slot. */
    static void slotBolt(final int range) {
        final CharacterClass bolt = new CharacterClass((short) 9, (short) 0, (short) -1, (byte) 1, (byte) 0, "Bolt",
                (short) 100, (short) 100, (short) 0);
        bolt.range = (short) range;
        // The skill goes into Hero.cacheA before the slot points to id 9.
        Hero.cacheA.add(bolt);
        Hero.slotGrid[Hero.team][0].setEntity(new SlotItem((short) 9, (short) 9), (short) 0);
    }

    /** The hits of an attack: the monster of that id takes the damage and keeps hpLeft. */
    static EntityList hit(final int monsterId, final int damage, final int hpLeft) {
        // Kind 1, the monster kind that spawnMonster and Actor.find use.
        final SpawnEntry entry = new SpawnEntry((short) monsterId, (byte) 1);
        entry.setValues(damage, hpLeft);
        final EntityList hits = new EntityList();
        hits.add(entry);
        return hits;
    }
}
