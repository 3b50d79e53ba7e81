/*
 * Checks the Line helpers, and that FlipMath gives a finite flip point for a drag straight up or
 * down from the right half of an 800 x 1200 page.
 */
package com.cyrinix.book.math;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/** The flip geometry the reader's page turn rests on: lines and the flip point of a drag. */
@RunWith(RobolectricTestRunner.class)
public class FlipMathTest {

    @Test
    public void parallelAndPerpendicularLinesAreTheLinesThroughTheirPoints() {
        // The line through (0,1) and (2,5) has slope 2. Its parallel through (0,3) also passes
        // (1,5), and its perpendicular through (2,5) passes (4,4). For a horizontal line, getVB is
        // NaN.
        Line sloped = new Line(0, 1, 2, 5);
        Line parallel = sloped.getParallelLine(0, 3);
        assertEquals(-1.5f, parallel.getVB(), 1e-4f);
        assertEquals(new Line(0, 3, 1, 5), parallel);
        Line perpendicular = sloped.getPerpendicularLine(2, 5);
        assertEquals(12f, perpendicular.getVB(), 1e-4f);
        assertEquals(new Line(2, 5, 4, 4), perpendicular);
        assertTrue(Float.isNaN(new Line(0, 2, 5, 2).getParallelLine(1, 7).getVB()));
    }

    @Test
    public void aStraightUpOrDownDragOnTheRightHalfGivesAFlipPoint() {
        // Both targets keep x at 600, one above and one below the start at y 1000, so the drag has
        // no sideways part.
        for (float y : new float[] {900, 1100}) {
            FlipMath math = FlipMath.create(RuntimeEnvironment.getApplication(), 0, 0, 800, 1200);
            math.startFlip(600, 1000, 800, 1200);
            assertTrue(math.trackFlip(600, y));
            Point flip = math.getFlipPoint();
            assertFalse(y + ": " + flip.getX() + "," + flip.getY(), Float.isNaN(flip.getX()) || Float.isNaN(flip.getY()));
        }
    }
}
