/*
 * Shared flip test, paths and horizontal clamping for parts that pull a page from the right side.
 */
package com.cyrinix.book.math.v2;

import android.graphics.Path;
import android.support.annotation.NonNull;

public abstract class RPartFlipMathV2 extends PartFlipMathV2 {
    protected RPartFlipMathV2(@NonNull FlipMathV2 flipMath) {
        super(flipMath);
    }

    /**
     * A flip counts when x is not right of the stored touch x or lies in the leftmost tenth of the
     * page; for a page from 0 to 300, that means below x 30.
     */
    @Override
    protected boolean isFlip(final float x, final float y) {
        return x <= m_flipMath.m_pointTouch.getX() || x < m_flipMath.m_rectPage.left + m_flipMath.m_rectPage.width() / 10f;
    }

    /**
     * The still path is the whole page. The flip path reaches from the right edge to one page
     * width left of the page, covering -300..300 for a page from 0 to 300.
     */
    @Override
    protected void createPaths() {
        m_flipMath.m_stillPath = new Path();
        m_flipMath.m_stillPath.moveTo(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.bottom);
        m_flipMath.m_stillPath.lineTo(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.top);
        m_flipMath.m_stillPath.lineTo(m_flipMath.m_rectPage.left, m_flipMath.m_rectPage.top);
        m_flipMath.m_stillPath.lineTo(m_flipMath.m_rectPage.left, m_flipMath.m_rectPage.bottom);
        m_flipMath.m_stillPath.close();

        m_flipMath.m_flipPath = new Path();
        m_flipMath.m_flipPath.moveTo(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.bottom);
        m_flipMath.m_flipPath.lineTo(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.top);
        m_flipMath.m_flipPath.lineTo(m_flipMath.m_rectPage.left - m_flipMath.m_rectPage.width(), m_flipMath.m_rectPage.top);
        m_flipMath.m_flipPath.lineTo(m_flipMath.m_rectPage.left - m_flipMath.m_rectPage.width(), m_flipMath.m_rectPage.bottom);
        m_flipMath.m_flipPath.close();

    }

    /**
     * Example: on a page from 0 to 300, -400 maps to -300 and 350 maps to 300, so results can be
     * negative.
     */
    protected float normalizeX(final float x) {
        // clamp x to [m_rectPage.left - width, m_rectPage.right], relative to m_rectPage.left
        return Math.min(m_flipMath.m_rectPage.right, Math.max(m_flipMath.m_rectPage.left - m_flipMath.m_rectPage.width(), x)) - m_flipMath.m_rectPage.left;
    }
}
