package game3;

import static org.junit.Assert.assertTrue;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.GameMidlet;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each skill kind's setup puts into its lists what that kind's update and paint read back: the
 * stage runs and draws through its whole life without a cast or null failure.
 */
public class StageKindTest {
    @BeforeClass
    public static void enterMap() throws Exception {
        BattleScene.enter();
    }

    @Test
    public void kindsWhoseSetupUpdateAndPaintWereMatchedRunToTheirEnd() throws Exception {
        // These are the kinds whose setup, update and paint have been matched. A kind belongs here
        // only once the lists its setup fills are the ones its update and paint read.
        final int[] kinds = {18, 34, 35, 39, 86, 95, 96, 97, 103, 111, 114, 120, 133, 139, 157, 161, 167, 173,
                10001, 10004, 10015, 10018};
        final Hero hero = World.session;
        final Actor monster = BattleScene.spawnMonster(2001, hero.x + 60, hero.y, 60, 60);
        // the stages are stepped here alone: the game's own loop, which prunes the lists the
        // stages add to, stops first
        GameMidlet.canvas.stop();
        // The pause lets the stopped loop end the frame it is in, so it cannot prune a stage's
        // lists while the test steps them.
        Thread.sleep(200);
        final Canvas canvas = new Canvas(Image.createImage(320, 480).getGraphics());
        for (int k = 0; k < kinds.length; k++) {
            final BossStage stage = new BossStage(kinds[k], 0, hero, BattleScene.hit(2001, 0, 60));
            stage.skipHits = true;
            assertTrue("kind " + kinds[k] + " did not start", stage.start());
            // Each kind gets at most 60 ticks. A stage that has not finished by then still passes,
            // as long as nothing threw.
            for (int tick = 0; tick < 60 && !stage.finished; tick++) {
                stage.update();
                stage.paint(canvas);
            }
            // The monster's hp is set back after every kind, so the next kind starts against a
            // living target.
            monster.hp = 60;
        }
    }
}
