/*
 * Checks GestureDetection.openMouth on synthetic 68-point faces in which only the mouth points are
 * placed.
 */
package bridaria.com.facemaskingsdk.gesture;

import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GestureDetectionTest {

    /** A mouth 100 wide whose outer lips lie outer apart and inner lips inner apart. */
    private static Point[] mouth(int outer, int inner) {
        // Every point starts at the mouth's centre, (300, 400), so the points the test does not
        // place add no distance.
        Point[] points = new Point[68];
        for (int i = 0; i < 68; i++) {
            points[i] = new Point(300, 400);
        }
        points[48] = new Point(250, 400);
        points[54] = new Point(350, 400);
        // outer/2 truncates, so an odd gap shrinks by one: outer 61 gives 60.
        for (int i : new int[]{50, 52}) points[i] = new Point(300, 400 - outer / 2);
        for (int i : new int[]{56, 58}) points[i] = new Point(300, 400 + outer / 2);
        for (int i : new int[]{61, 63}) points[i] = new Point(300, 400 - inner / 2);
        for (int i : new int[]{65, 67}) points[i] = new Point(300, 400 + inner / 2);
        return points;
    }

    /** Open means the lips' mean gap is over 0.7 of the mouth's width. */
    @Test
    public void theMouthOpensWhenTheMeanLipGapPassesSevenTenthsOfItsWidth() {
        GestureDetection detection = new GestureDetection(RuntimeEnvironment.getApplication());
        // Gaps 60 and 40 average 50, half the width of 100; gaps 90 and 70 average 80, which is
        // 0.8.
        assertFalse(detection.openMouth(mouth(60, 40)));
        assertTrue(detection.openMouth(mouth(90, 70)));
    }
}
