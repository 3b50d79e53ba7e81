package com.cyrinix.book.math.v1;

import android.support.annotation.NonNull;

import com.cyrinix.book.math.Point;
import com.cyrinix.book.util.ShadowObject;

/**
 * Base for per-corner curl geometry; subclasses read and write the shared FlipMathV1 fields
 * instead of keeping state of their own.
 */
public abstract class CornerFlipMathV1 {
    /**
     * Step in pixels used both as the flip trigger distance and as the per-pass shift when
     * correcting the corner.
     */
    protected final static int SHIFT_THRESHOLD = 1; // value of threshold shift point
    protected final static int FLIP_BORDER_LEN = 50; // width of the zone near the page edge that counts as a flip
    /**
     * Width of the back shadow as a percentage of the page's right coordinate.
     */
    protected final static int SHADOW_WIDTH_PERCENT = 20;

    protected FlipMathV1 m_flipMath;

    protected CornerFlipMathV1(@NonNull FlipMathV1 flipMath) {
        m_flipMath = flipMath;
    }

    // True, if you turn the page.
    protected abstract boolean isFlip(float eventX, float eventY);

    // Calculates PageFlipCorner, moved from point Flip on -1 by the code on the proximity to the right edge of the sheet
    protected abstract void calculatePageFlipCornerPoint();

    // Compute all other points on the sheet
    protected abstract void calculatePagePoints();

    // Calculates the attachment points curve
    protected abstract void calculateBendPoints();

    //Creating Paths which are used inside Drawable to render the bend, shadows, etc
    protected abstract void createPaths();

    //Creating shadow for flip page of the curl
    protected abstract ShadowObject getFlipPageBackShadowObject();

    //Creating shadow for the page which remains (and that we see under the page of the curl curve)
    protected abstract ShadowObject getStillPageShadowObject();

    //The angle of the curl
    protected abstract float getBendRotation();

    /**
     * Target point the corner animates to when released, depending on whether the page turns.
     */
    protected abstract Point getFlipEndPoint();
}
