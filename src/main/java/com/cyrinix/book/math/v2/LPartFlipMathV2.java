/*
 * Shared flip test and horizontal clamping for parts that pull a page from the left side.
 */
package com.cyrinix.book.math.v2;

import android.support.annotation.NonNull;

public abstract class LPartFlipMathV2 extends PartFlipMathV2 {
    protected LPartFlipMathV2(@NonNull FlipMathV2 flipMath) {
        super(flipMath);
    }

    /**
     * A flip counts when x lies in the rightmost tenth of the page or is not left of the stored
     * touch x; for a page from 0 to 300, that starts at x 270.
     */
    @Override
    protected boolean isFlip(final float x, final float y) {
        return x >= m_flipMath.m_rectPage.right - m_flipMath.m_rectPage.width() / 10f || x >= m_flipMath.m_pointTouch.getX();
    }

    /**
     * Example: on a page from 0 to 300, 700 maps to 600 and -10 maps to 0.
     */
    protected float normalizeX(final float x) {
        // clamp x to [m_rectPage.left, m_rectPage.right + width], relative to m_rectPage.left
        return Math.min(m_flipMath.m_rectPage.right + m_flipMath.m_rectPage.width(), Math.max(m_flipMath.m_rectPage.left, x)) - m_flipMath.m_rectPage.left;
    }
}
