package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import game3.com.silvershield.onepiece.Display2;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The lookout (map type 7): the view keeps the hero four fifths down the screen, and each flag
 * lying there stands for a perk of the hud (33); a flag whose perk is no more goes.
 */
public class LookoutMapTest {
    @BeforeClass
    public static void enterLookout() throws Exception {
        final MapServer server = MapServer.enterMap();
        GameHost.send(-5, MapServer.mapInfo(7, 7));
        // low on the map, where the view shows more ahead of the hero than on other maps
        server.placeHero(240, 480);
    }

    @Test
    public void aFlagStandsForItsPerkAndGoesWhenThePerkIsNoMore() throws Exception {
        final Hero hero = World.session;
        // Two frames let the view reach its target before it is checked.
        GameHost.frames(2);
        // Division comes first: a 320-pixel screen gives 320 / 5 * 4 = 256, so with the hero at y
        // 480 the target is 224.
        assertEquals(hero.y - Display2.screenHeight / 5 * 4, BaseScreen.view.targetY);

        // the perk "Luck" (3) in the hud (-79 op 0: id, value, limit)
        GameHost.send(-79, MapServer.hex("00 03 00 00 00 3c 00 00 4e 20"));
        // its flag (item 7000) dropped where its keeper stands (11: one item, the keeper 3001)
        final Actor keeper = BattleScene.spawnMonster(3001, 360, 480, 60, 60);
        final ByteArrayOutputStream drop = new ByteArrayOutputStream();
        final DataOutputStream o = new DataOutputStream(drop);
        // The name is written with writeUTF, which puts its 2-byte length ahead of the bytes,
        // between the two raw parts.
        o.write(MapServer.hex("01 1b 58 03 03 87 00"));
        o.writeUTF("Flag of Luck");
        o.write(MapServer.hex("0b b9 01 00 01"));
        GameHost.send(11, drop.toByteArray());
        MapItem flag = null;
        // Keeps the last MapItem found on the map.
        for (int i = 0; i < World.units.size(); ++i) {
            if (World.units.get(i) instanceof MapItem) {
                flag = (MapItem) World.units.get(i);
            }
        }
        assertNotNull("the flag was not dropped", flag);
        assertEquals(keeper.x, flag.x);
        assertEquals("the drop's id (the item's first field) is not the flag's id on the map", 7000, flag.id);

        GameHost.send(33, MapServer.hex("1b 58 03 03"));
        // assertSame: the flag holds the hud's own perk object.
        assertSame("the flag does not stand for its perk", World.hud.get(0), flag.perk);
        assertFalse(flag.removed);
        // its perk is no more (33 with a perk the hud does not hold): the flag goes
        GameHost.send(33, MapServer.hex("1b 58 03 ff"));
        assertTrue("the flag stayed", flag.removed);
    }
}
