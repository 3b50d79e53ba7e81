/*
 * Checks two things in FlipMathV1. When a drag carries the corner past the far border, two border
 * points are set, and the next frame back inside the page must clear both. It also checks that
 * draw completes when no flipping page bitmap is given.
 */
package com.cyrinix.book.math.v1;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/** The corner flip on a 600 x 800 page: each quadrant curls its own corner. */
@RunWith(RobolectricTestRunner.class)
public class FlipMathV1Test {

    /**
     * Each case starts from a new instance, so no state from an earlier frame carries over.
     */
    private static FlipMathV1 flip(float x, float y) {
        FlipMathV1 math = new FlipMathV1(RuntimeEnvironment.getApplication(), 0, 0, 600, 800);
        math.startFlip(x, y, 600, 800);
        return math;
    }

    @Test
    public void aFoldBackInsideThePageDropsTheBorderClipOfAnEarlierFrame() {
        // start, a frame whose corner passes the far border, then a frame inside the page
        float[][] drags = {
                {100, 700, 700, 700, 300, 500},
                {500, 700, -100, 700, 300, 500},
                {100, 100, 700, 100, 300, 300},
                {500, 100, -100, 100, 300, 300}};
        // Each row holds a start point, a target beyond the left or right border, and a target
        // inside the page; the four rows start in the four quadrants.
        for (float[] d : drags) {
            FlipMathV1 math = flip(d[0], d[1]);
            math.trackFlip(d[2], d[3]);
            assertNotNull(d[0] + "," + d[1], math.m_pointDownVertexUp);
            assertNotNull(math.m_pointDownVertexDown);
            math.trackFlip(d[4], d[5]);
            assertNull(d[0] + "," + d[1], math.m_pointDownVertexUp);
            assertNull(math.m_pointDownVertexDown);
        }
    }

    @Test
    public void aFlipDrawsWithoutAFlippingPage() {
        FlipMathV1 math = flip(500, 700);
        math.trackFlip(300, 600);
        Bitmap page = Bitmap.createBitmap(600, 800, Bitmap.Config.RGB_565);
        // Both page arguments before the bitmap are null; the test only checks that the call
        // completes.
        math.draw(RuntimeEnvironment.getApplication(), new Canvas(page), new Paint(), null, null, page);
    }
}
