/*
 * Computes the geometry for a page turn that starts in the left half of the page, where the fold
 * stays vertical and moves only along x. calculateFlipPoint, calculatePageFlipCornerPoint,
 * calculatePagePoints, calculateBendPoints and createPaths each read fields of the shared
 * FlipMathV2 that the step before wrote, so they must run in that order. The shadow getters and
 * FlipMathV2.draw then use the resulting points and paths. Because every line is vertical, all
 * rotations and shadow angles are zero.
 */
package com.cyrinix.book.math.v2;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import com.cyrinix.book.math.FlipMath;
import com.cyrinix.book.math.Line;
import com.cyrinix.book.math.Point;
import com.cyrinix.book.util.MathUtils;
import com.cyrinix.book.util.ShadowObject;

@SuppressWarnings("unused")
public class CLPartFlipMathV2 extends LPartFlipMathV2 {
    public CLPartFlipMathV2(FlipMathV2 flipMath) {
        super(flipMath);
    }

    /**
     * The flip point follows only the touch x. Its y is pinned to the page bottom, so vertical
     * finger movement has no effect here.
     */
    @Override
    protected void calculateFlipPoint() {
        m_flipMath.m_pointFlip = new Point(m_flipMath.m_pointTouch.getX(), m_flipMath.m_rectPage.bottom);
    }

    /**
     * The corner sits 4/3 as far from the right edge as the flip point. Example: a page from 0 to
     * 300 with flip x 150 gives 300 - 150*4/3 = 100. A flip x below left + width/4 puts the corner
     * past the left edge.
     */
    @Override
    protected void calculatePageFlipCornerPoint() {
        final float x = m_flipMath.m_rectPage.right - (m_flipMath.m_rectPage.right - m_flipMath.m_pointFlip.getX()) * 4.0f / 3.0f;
        m_flipMath.m_pointPageFlipCorner = new Point(x, m_flipMath.m_rectPage.bottom);
    }

    /**
     * The near crossing lies halfway between the corner and the right edge, so corner 100 gives
     * 200. The vertical crossing gets only an x; its y is NaN.
     */
    @Override
    protected void calculatePagePoints() {
        m_flipMath.m_pointCrossHorizontalNear = new Point((m_flipMath.m_rectPage.right + m_flipMath.m_pointPageFlipCorner.getX()) / 2, m_flipMath.m_rectPage.bottom);
        m_flipMath.m_pointCrossVertical = new Point(m_flipMath.m_rectPage.right, Float.NaN);
    }

    /**
     * The fold border lies halfway between the corner and the near crossing: 100 and 200 give 150.
     * The fold center lies halfway between the border and the crossing, at 175. The up points
     * reuse these x values at the page top.
     */
    @Override
    protected void calculateBendPoints() {
        m_flipMath.m_pointDownCurveBorder = new Point((m_flipMath.m_pointPageFlipCorner.getX() + m_flipMath.m_pointCrossHorizontalNear.getX()) / 2, m_flipMath.m_rectPage.bottom);
        m_flipMath.m_pointDownCurveCenter = new Point((m_flipMath.m_pointDownCurveBorder.getX() + m_flipMath.m_pointCrossHorizontalNear.getX()) / 2, m_flipMath.m_rectPage.bottom);
        m_flipMath.m_pointDownCurveLine = new Point(m_flipMath.m_pointDownCurveBorder);
        m_flipMath.m_pointUpCurveBorder = new Point(m_flipMath.m_pointDownCurveBorder.getX(), m_flipMath.m_rectPage.top);
        m_flipMath.m_pointUpCurveCenter = new Point(m_flipMath.m_pointDownCurveCenter.getX(), m_flipMath.m_rectPage.top);
        m_flipMath.m_pointUpCurveLine = new Point(m_flipMath.m_pointUpCurveBorder);
    }

    /**
     * The still path runs from the fold center to the right edge (175..300) and the flip path from
     * the corner to the right edge (100..300). draw paints the still page after the page back, so
     * the back shows only from 100 to 175.
     */
    @Override
    protected void createPaths() {
        m_flipMath.m_stillPath = new Path();
        m_flipMath.m_stillPath.moveTo(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.bottom);
        m_flipMath.m_stillPath.lineTo(m_flipMath.m_pointDownCurveCenter.getX(), m_flipMath.m_pointDownCurveCenter.getY());
        m_flipMath.m_stillPath.lineTo(m_flipMath.m_pointUpCurveCenter.getX(), m_flipMath.m_pointUpCurveCenter.getY());
        m_flipMath.m_stillPath.lineTo(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.top);
        m_flipMath.m_stillPath.close();
        m_flipMath.m_flipPath = new Path();
        m_flipMath.m_flipPath.moveTo(m_flipMath.m_pointPageFlipCorner.getX(), m_flipMath.m_rectPage.bottom);
        m_flipMath.m_flipPath.lineTo(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.bottom);
        m_flipMath.m_flipPath.lineTo(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.top);
        m_flipMath.m_flipPath.lineTo(m_flipMath.m_pointPageFlipCorner.getX(), m_flipMath.m_rectPage.top);
        m_flipMath.m_flipPath.close();
    }

    @Override
    protected Point getFlipEndPoint() {
        // When the flip completes, the end point is the bottom-right corner, where the turned page
        // covers the whole page. Otherwise it lies 3/4 of a page width left of the page, which
        // takes the corner off the page and shows the still page again.
        return m_flipMath.isFlip() ? new Point(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.bottom) :
            new Point(m_flipMath.m_rectPage.left - m_flipMath.m_rectPage.width() * 3.0f / 4.0f, m_flipMath.m_rectPage.bottom);
    }

    /**
     * Example with corner 100, border 150 and center 175: width is the border-to-center gap of 25,
     * but at least BORDER_SHADOW_LEN. d is 50, which puts the rotate point back on the border at
     * 150. The bounds run from 125 to 180, the right edge including 5 extra pixels.
     */
    @Override
    protected ShadowObject getFlipPageBackShadowObject() {
        final ShadowObject shadow = new ShadowObject();

        shadow.drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, FlipMath.flipColors);
        shadow.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        final Line center = new Line(m_flipMath.m_pointUpCurveCenter, m_flipMath.m_pointDownCurveCenter);
        float width = m_flipMath.getDistance(m_flipMath.m_pointDownCurveLine, center);
        width = Math.max(BORDER_SHADOW_LEN, width);
        final float d = m_flipMath.getDistance(m_flipMath.m_pointDownCurveLine, m_flipMath.m_pointPageFlipCorner);
        shadow.rotatePoint = new Point(m_flipMath.m_pointPageFlipCorner.getX() + d, m_flipMath.m_rectPage.bottom);
        shadow.bounds = new Rect((int)(shadow.rotatePoint.getX() - BORDER_SHADOW_LEN + 0.5f),
            m_flipMath.m_rectPage.top, (int)(shadow.rotatePoint.getX() + width + 0.5f) + 5,
            m_flipMath.m_rectPage.bottom);
        shadow.drawable.setBounds(shadow.bounds);
        shadow.angle = 0;

        return shadow;
    }

    /**
     * Example with center 175, near crossing 200 and border 150: d1 = 25 and width = 25 +
     * BORDER_SHADOW_LEN = 50. That width is kept because it exceeds d1, so the bounds run from 125
     * to 225.
     */
    @Override
    protected ShadowObject getStillPageShadowObject() {
        final ShadowObject shadow = new ShadowObject();

        shadow.drawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, FlipMath.stillColors);
        shadow.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        final Line center = new Line(m_flipMath.m_pointUpCurveCenter, m_flipMath.m_pointDownCurveCenter);

        shadow.angle = 0;
        shadow.rotatePoint = new Point(center.getXbyY(m_flipMath.m_rectPage.bottom), m_flipMath.m_rectPage.bottom);
        final float d1 = m_flipMath.getDistance(m_flipMath.m_pointCrossHorizontalNear, center);
        final Line parallel = center.getParallelLine(m_flipMath.m_pointUpCurveBorder);
        float width = m_flipMath.getDistance(m_flipMath.m_pointDownCurveCenter, parallel) + BORDER_SHADOW_LEN;
        width = Math.max(width, d1);

        shadow.bounds = new Rect((int)(shadow.rotatePoint.getX() - width), m_flipMath.m_rectPage.top,
            (int)(shadow.rotatePoint.getX() + d1 + BORDER_SHADOW_LEN + 0.5f),
            m_flipMath.m_rectPage.bottom);
        shadow.drawable.setBounds(shadow.bounds);

        return shadow;
    }

    /**
     * Returns null when the corner is on the page's left edge, and draw then skips this shadow.
     * Otherwise a strip BORDER_SHADOW_LEN wide ends at the corner, so corner 100 gives 75..100.
     * draw paints it outside m_flipPath.
     */
    @Override
    protected ShadowObject getSideEdgeShadowObject() {
        ShadowObject shadow = null;

        if (!MathUtils.isEqual(m_flipMath.m_pointPageFlipCorner.getX(), m_flipMath.m_rectPage.left)) {
            shadow = new ShadowObject();
            shadow.drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, FlipMath.edgeColors);
            shadow.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            shadow.rotatePoint = m_flipMath.m_pointPageFlipCorner;
            shadow.angle = 0;
            shadow.bounds = new Rect((int)(m_flipMath.m_pointPageFlipCorner.getX() - BORDER_SHADOW_LEN + 0.5f),
                m_flipMath.m_rectPage.top, (int)(m_flipMath.m_pointPageFlipCorner.getX() + 0.5f),
                (int)(m_flipMath.m_rectPage.bottom + 0.5f));
            shadow.drawable.setBounds(shadow.bounds);

            final float left = m_flipMath.m_pointPageFlipCorner.getX() - BORDER_SHADOW_LEN;

            shadow.path = new Path();
            shadow.path.moveTo(left, m_flipMath.m_rectPage.bottom);
            shadow.path.lineTo(m_flipMath.m_pointPageFlipCorner.getX(), m_flipMath.m_rectPage.bottom);
            shadow.path.lineTo(m_flipMath.m_pointPageFlipCorner.getX(), m_flipMath.m_rectPage.top);
            shadow.path.lineTo(left, m_flipMath.m_rectPage.top);
            shadow.path.close();
        }
        return shadow;
    }

    /**
     * No edge shadow for this part; draw checks for null and skips it.
     */
    @Override
    public ShadowObject getEdgeShadowObject() {
        return null;
    }

    @Override
    public float getBendRotation() {
        return 0;
    }

    /**
     * The back bitmap starts at the flip corner, the same x where m_flipPath begins.
     */
    @Override
    public Point getFlipPageBackPoint() {
        return new Point(m_flipMath.m_pointPageFlipCorner.getX(), m_flipMath.m_rectPage.top);
    }

}
