/*
 * Abstract strategy for one kind of page turn. FlipMathV2 holds one instance per kind, calls the
 * calculate steps and createPaths to fill its shared fields, then calls the getters while drawing.
 * Subclasses work entirely through the fields of m_flipMath.
 */
package com.cyrinix.book.math.v2;

import android.support.annotation.NonNull;

import com.cyrinix.book.math.Point;
import com.cyrinix.book.util.ShadowObject;

public abstract class PartFlipMathV2 {
    protected static final float BORDER_SHADOW_LEN = 25.0f;
    protected static final double BORDER_SHADOW_FINAL = 1.414;
    protected static final int SHADOW_WIDTH_PERCENT = 20;

    /**
     * Owner whose fields every step reads and writes.
     */
    protected FlipMathV2 m_flipMath;

    protected PartFlipMathV2(@NonNull final FlipMathV2 flipMath) {
        m_flipMath = flipMath;
    }

    /**
     * Example: with page top 0 and bottom 500, -20 maps to 0 and 600 maps to 500.
     */
    protected float normalizeY(final float y) {
        // clamp y to [m_rectPage.top, m_rectPage.bottom], relative to m_rectPage.top
        return Math.min(m_flipMath.m_rectPage.bottom, Math.max(m_flipMath.m_rectPage.top, y)) - m_flipMath.m_rectPage.top;
    }

    /**
     * Tells whether the turn completes at (x, y); FlipMathV2.checkFlip stores the result in
     * m_flip.
     */
    protected abstract boolean isFlip(final float x, final float y);

    protected abstract void calculateFlipPoint();

    protected abstract void calculatePageFlipCornerPoint();

    protected abstract void calculatePagePoints();

    protected abstract void calculateBendPoints();

    protected abstract void createPaths();

    protected abstract Point getFlipEndPoint();

    protected abstract float getBendRotation();

    protected abstract ShadowObject getFlipPageBackShadowObject();

    protected abstract ShadowObject getStillPageShadowObject();

    protected abstract ShadowObject getSideEdgeShadowObject();

    protected abstract ShadowObject getEdgeShadowObject();

    protected abstract Point getFlipPageBackPoint();
}
