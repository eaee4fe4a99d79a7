package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules the battle rests on: headings on the screen (y down) with their sines and cosines,
 * the random ranges, and the overlap of two boats' label boxes.
 */
public class MathUtilTest {
    @Test
    public void angleIsTheHeadingOnTheScreenAndCosSinPointBackAlongIt() {
        assertEquals(0, MathUtil.angle(10, 0));
        assertEquals(90, MathUtil.angle(0, 10));
        assertEquals(180, MathUtil.angle(-10, 0));
        assertEquals(270, MathUtil.angle(0, -10));
        assertEquals(45, MathUtil.angle(7, 7));
        assertEquals(135, MathUtil.angle(-7, 7));
        assertEquals(225, MathUtil.angle(-7, -7));
        assertEquals(315, MathUtil.angle(7, -7));
        // (30, -40) is 5 steps of (6, -8): 307 degrees, within a degree
        final int heading = MathUtil.angle(30, -40);
        assertEquals(307, heading, 1);
        assertEquals(6 * 1024 / 10, MathUtil.cos(heading), 20);
        assertEquals(-8 * 1024 / 10, MathUtil.sin(heading), 20);
    }

    @Test
    public void randomRangesReachBothEndsAndNoFurther() {
        boolean low = false;
        boolean high = false;
        boolean lowSigned = false;
        boolean highSigned = false;
        for (int i = 0; i < 2000; ++i) {
            final int value = MathUtil.range(3, 6);
            assertTrue(value >= 3 && value <= 6);
            low |= value == 3;
            high |= value == 6;
            final int offset = MathUtil.signed(2);
            assertTrue(offset >= -2 && offset <= 2);
            lowSigned |= offset == -2;
            highSigned |= offset == 2;
        }
        assertTrue(low && high && lowSigned && highSigned);
        assertEquals(5, MathUtil.range(5, 5));
    }

    @Test
    public void boatsIntersectOnlyWhenTheirLabelBoxesOverlap() throws Exception {
        // a boat loads its pictures through the host
        GameHost.start();
        final Fighter boat = new Fighter((short) 1, 100, 100, 0, (byte) 2);
        final Fighter other = new Fighter((short) 2, 150, 100, 0, (byte) 2);
        boat.placeLeftLabel(0, 0);
        other.placeLeftLabel(0, 0);
        assertTrue(MathUtil.intersects(boat, other));
        // boxes 60 wide and 8 high: side by side or one above the other they only touch
        other.setPosition(160, 100, 0, (byte) 2);
        other.placeLeftLabel(0, 0);
        assertFalse(MathUtil.intersects(boat, other));
        other.setPosition(100, 108, 0, (byte) 2);
        other.placeLeftLabel(0, 0);
        assertFalse(MathUtil.intersects(boat, other));
        other.setPosition(100, 107, 0, (byte) 2);
        other.placeLeftLabel(0, 0);
        assertTrue(MathUtil.intersects(other, boat));
    }
}
