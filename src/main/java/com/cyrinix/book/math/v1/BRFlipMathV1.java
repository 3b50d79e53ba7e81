/*
 * Computes the geometry of a page curled from its bottom-right corner: the dragged corner, the
 * fold line, the bend control points, the still and folded Paths, the two shadows and the bend
 * angle. Methods do not return their geometry; they write it into fields of the shared FlipMathV1
 * given to the constructor, so the steps depend on order. calculatePageFlipCornerPoint sets the
 * corner that calculatePagePoints folds around. calculateBendPoints reads the crossings that step
 * wrote, and createPaths and the shadow methods read points from both. The fold line is the
 * perpendicular bisector from the page's bottom-right corner to the dragged corner, and the page's
 * top-right corner is mirrored across it.
 */
package com.cyrinix.book.math.v1;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import com.cyrinix.book.math.FlipMath;
import com.cyrinix.book.math.Line;
import com.cyrinix.book.math.Point;
import com.cyrinix.book.util.ShadowObject;

/**
 * Bottom-right variant of CornerFlipMathV1; it has no state of its own besides the inherited
 * m_flipMath reference.
 */
public class BRFlipMathV1 extends CornerFlipMathV1 {
    public BRFlipMathV1(FlipMathV1 flipMath) {
        super(flipMath);
    }

    /**
     * True when the touch is at least SHIFT_THRESHOLD (1) left of the current flip point, or
     * within FLIP_BORDER_LEN (50) of the page's left edge. Example: with the flip point at x=300,
     * eventX=299 gives 300 <= 300, so true; eventX=300 with left=0 gives false.
     */
    @Override
    protected boolean isFlip(float eventX, float eventY) {
        return (eventX + SHIFT_THRESHOLD) <= m_flipMath.m_pointFlip.getX() || (eventX < m_flipMath.m_rectPage.left + FLIP_BORDER_LEN);
    }

    @Override
    protected void calculatePageFlipCornerPoint() {
        // Clamping to right-1 and bottom-1 keeps the corner strictly left of the page's right
        // edge, so the line from (right, bottom) to it never collapses to a single point. A new
        // Point is built, so the loop below moves only this copy and not m_pointFlip.
        m_flipMath.m_pointPageFlipCorner = new Point(
                Math.min(m_flipMath.m_rectPage.right - 1, m_flipMath.m_pointFlip.getX()),
                Math.min(m_flipMath.m_rectPage.bottom - 1, m_flipMath.m_pointFlip.getY()));

        // correction of the point PageFlipCorner
        while (m_flipMath.m_pointPageFlipCorner.getY() < m_flipMath.m_rectPage.bottom - 1) {

            // Each pass rebuilds the corner line because the previous pass moved the corner.
            Line lineCorner = new Line(new Point(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.bottom),
                    m_flipMath.m_pointPageFlipCorner);

            // The limit point lies three quarters of the way from the page corner toward the
            // dragged corner. Example: right=1000, bottom=800, corner (600, 500) gives
            // (1000+1800)/4=700 and (800+1500)/4=575.
            float pointLimitX = (m_flipMath.m_rectPage.right + m_flipMath.m_pointPageFlipCorner.getX() * 3) / 4;
            float pointLimitY = (m_flipMath.m_rectPage.bottom + m_flipMath.m_pointPageFlipCorner.getY() * 3) / 4;

            // Written to the shared object, so the last tested perpendicular stays available after
            // the loop.
            m_flipMath.m_lineLimitPerpendicular = lineCorner.getPerpendicularLine(pointLimitX, pointLimitY);

            // stop once the limit line crosses the bottom edge inside the page
            if (m_flipMath.m_lineLimitPerpendicular.getXbyY(m_flipMath.m_rectPage.bottom) >= m_flipMath.m_rectPage.left) {
                // If the test never passes, the loop instead ends through its while condition once
                // the corner's y is no longer above bottom-1.
                break;
            }

            // shift point
            m_flipMath.m_pointPageFlipCorner.stepY(SHIFT_THRESHOLD);
        }
    }

    @Override
    protected void calculatePagePoints() {
        // Same corner line as in the correction loop, now kept on the shared object for the bend
        // and shadow steps.
        m_flipMath.m_lineCorner = new Line(new Point(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.bottom),
                m_flipMath.m_pointPageFlipCorner);
        // The perpendicular through the midpoint is the fold line: every point on it is equally
        // far from the page corner and the dragged corner.
        m_flipMath.m_linePerpendicular = m_flipMath.m_lineCorner.getPerpendicularLine(
                new Point((m_flipMath.m_rectPage.right + m_flipMath.m_pointPageFlipCorner.getX()) / 2,
                        (m_flipMath.m_rectPage.bottom + m_flipMath.m_pointPageFlipCorner.getY()) / 2));

        // point of intersection of the perpendicular line and the bottom of sheet
        m_flipMath.m_pointCrossHorizontalNear = new Point(m_flipMath.m_linePerpendicular.getXbyY(m_flipMath.m_rectPage.bottom), m_flipMath.m_rectPage.bottom);
        // Where the fold line reaches x=right; its y decides whether the fold leaves the page
        // through the right side or through the top.
        m_flipMath.m_pointCrossVertical = new Point(m_flipMath.m_rectPage.right, m_flipMath.m_linePerpendicular.getYbyX(m_flipMath.m_rectPage.right));

        // point of intersection of the perpendicular line and the right side of the sheet
        if (m_flipMath.m_pointCrossVertical.getY() < m_flipMath.m_rectPage.top) {
            // The fold line climbs above the top edge before reaching the right side, so it leaves
            // through the top and the top-right corner is folded too.
            m_flipMath.m_pointCrossHorizontalFar = new Point(
                    m_flipMath.m_linePerpendicular.getXbyY(m_flipMath.m_rectPage.top),
                    m_flipMath.m_rectPage.top
            );

            // The parallel through (right, top) meets the fold line at the foot of the
            // perpendicular from the top-right corner.
            m_flipMath.m_lineParallel = m_flipMath.m_lineCorner.getParallelLine(new Point(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.top));
            // That foot is the midpoint between the top-right corner and its mirror image.
            m_flipMath.m_pointIntersection = m_flipMath.m_lineParallel.getIntersectionPoint(m_flipMath.m_linePerpendicular);

            // Doubling the offset from the corner to the foot mirrors it across the fold: x = 2*ix
            // - right. Example: right=1000, ix=900 gives 800.
            m_flipMath.m_pointPageFreeCorner = new Point(
                    m_flipMath.m_rectPage.right - (m_flipMath.m_rectPage.right - m_flipMath.m_pointIntersection.getX()) * 2,
                    m_flipMath.m_rectPage.top - (m_flipMath.m_rectPage.top - m_flipMath.m_pointIntersection.getY()) * 2
            );

            // the edge of the page
            m_flipMath.m_linePageEdge = new Line(m_flipMath.m_pointPageFlipCorner, m_flipMath.m_pointPageFreeCorner);
            // Where the folded right edge crosses the top line; the paths draw to this point.
            m_flipMath.m_pointPageFreeDrawCorner = new Point(m_flipMath.m_linePageEdge.getXbyY(m_flipMath.m_rectPage.top), m_flipMath.m_rectPage.top);

            // point of intersection with the left edge
            final float left = m_flipMath.m_rectPage.left;
            // Both vertex points are nulled or set together, and createPaths depends on that.
            if (m_flipMath.m_pointPageFlipCorner.getX() >= left) {
                m_flipMath.m_pointDownVertexUp = null;
                m_flipMath.m_pointDownVertexDown = null;
            } else {
                // The folded corner sticks out past the left edge, so both folded edges are cut at
                // x=left; up follows the side edge, down follows the bottom edge.
                m_flipMath.m_pointDownVertexUp = new Point(left, new Line(
                        m_flipMath.m_pointPageFlipCorner, m_flipMath.m_pointPageFreeDrawCorner).getYbyX(left));
                m_flipMath.m_pointDownVertexDown = new Point(left, new Line(
                        m_flipMath.m_pointPageFlipCorner, m_flipMath.m_pointCrossHorizontalNear).getYbyX(left));
            }
        } else {
            // The fold leaves through the right side, so the far crossing, the free corner and its
            // drawn point all equal the right-side crossing.
            m_flipMath.m_pointCrossHorizontalFar = new Point(new Point(m_flipMath.m_pointCrossVertical));
            m_flipMath.m_pointPageFreeCorner = new Point(m_flipMath.m_pointCrossVertical);
            m_flipMath.m_pointPageFreeDrawCorner = new Point(m_flipMath.m_pointCrossVertical);
            m_flipMath.m_pointDownVertexUp = null;
            m_flipMath.m_pointDownVertexDown = null;
        }
    }

    /**
     * The down curve line point is the midpoint of the dragged corner and the near bottom
     * crossing. Its partner near the top is chosen by isSideEdgeLinear.
     */
    @Override
    protected void calculateBendPoints() {
        // the PJKG, the following dots obtained by dividing the sides and the diagonal PJKG
        m_flipMath.m_pointDownCurveLine = new Point(
                (m_flipMath.m_pointPageFlipCorner.getX() + m_flipMath.m_pointCrossHorizontalNear.getX()) / 2,
                (m_flipMath.m_pointPageFlipCorner.getY() + m_flipMath.m_pointCrossHorizontalNear.getY()) / 2);

        // deferred to the top of the side
        Point upCurveLinePoint;
        // Midpoint of the dragged corner and the drawn free corner.
        if (!m_flipMath.isSideEdgeLinear()) {
            upCurveLinePoint = new Point(
                    (m_flipMath.m_pointPageFlipCorner.getX() + m_flipMath.m_pointPageFreeDrawCorner.getX()) / 2,
                    (m_flipMath.m_pointPageFlipCorner.getY() + m_flipMath.m_pointPageFreeDrawCorner.getY()) / 2
            );
        } else {
            // Midpoint of the drawn free corner and the right-side crossing.
            upCurveLinePoint = new Point(
                    (m_flipMath.m_pointPageFreeDrawCorner.getX() + m_flipMath.m_pointCrossVertical.getX()) / 2,
                    (m_flipMath.m_pointPageFreeDrawCorner.getY() + m_flipMath.m_pointCrossVertical.getY()) / 2
            );
        }

        // The two curve line points define the line whose crossings with the page borders bound
        // both bends.
        m_flipMath.m_lineCurveLinePoints = new Line(upCurveLinePoint, m_flipMath.m_pointDownCurveLine);

        // deferred to the top of the horizontal border
        if (m_flipMath.isSideEdgeLinear()) {
            // Only in the linear case is the upper point pushed along that line onto the top edge.
            upCurveLinePoint = new Point(m_flipMath.m_lineCurveLinePoints.getXbyY(m_flipMath.m_rectPage.top), m_flipMath.m_rectPage.top);
        }
        // In the non-linear case the midpoint from above is kept unchanged.
        m_flipMath.m_pointUpCurveLine = upCurveLinePoint;

        // deferred to the lower edge
        m_flipMath.m_pointDownCurveBorder = new Point(
                m_flipMath.m_lineCurveLinePoints.getXbyY(m_flipMath.m_rectPage.bottom),
                m_flipMath.m_rectPage.bottom
        );

        // lower high guiding line which
        m_flipMath.m_pointDownCurveCenter = new Point(
                ((m_flipMath.m_pointDownCurveLine.getX() + m_flipMath.m_pointDownCurveBorder.getX()) / 2 + m_flipMath.m_pointCrossHorizontalNear.getX()) / 2,
                ((m_flipMath.m_pointDownCurveLine.getY() + m_flipMath.m_pointDownCurveBorder.getY()) / 2 + m_flipMath.m_pointCrossHorizontalNear.getY()) / 2
        );

        // Each curve center is half the matching crossing point plus a quarter each of the curve
        // line point and the border point. Example: line (400, 700), border (300, 800), near
        // crossing (500, 800) give ((350+500)/2, (750+800)/2) = (425, 775). The upper border's y
        // is clamped so it never rises above the top.
        if (!m_flipMath.isSideEdgeLinear()) { // если точки Pup и Pfree не равны
            // deferred to the top of the side of the width l
            // deferred to the right-hand border of the width w
            m_flipMath.m_pointUpCurveBorder = new Point(
                    m_flipMath.m_rectPage.right,
                    Math.max(m_flipMath.m_rectPage.top, m_flipMath.m_lineCurveLinePoints.getYbyX(m_flipMath.m_rectPage.right))
            );

            // upper radius embedding which
            m_flipMath.m_pointUpCurveCenter = new Point(
                    ((m_flipMath.m_pointUpCurveLine.getX() + m_flipMath.m_pointUpCurveBorder.getX()) / 2 + m_flipMath.m_pointCrossHorizontalFar.getX()) / 2,
                    ((m_flipMath.m_pointUpCurveLine.getY() + m_flipMath.m_pointUpCurveBorder.getY()) / 2 + m_flipMath.m_pointCrossHorizontalFar.getY()) / 2
            );
        } else { // если точки Pup и Pfree совпадают - лежат на одной прямой
            // deferred to the right edge
            m_flipMath.m_pointUpCurveBorder = new Point(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.top);
            // upper radius is at half the distance between the points Bup and Pup
            m_flipMath.m_pointUpCurveCenter = new Point(
                    (m_flipMath.m_pointUpCurveLine.getX() + m_flipMath.m_pointCrossHorizontalFar.getX()) / 2,
                    m_flipMath.m_rectPage.top
            );
        }
    }

    /**
     * The two paths share the bend border and center points, so the still part ends where the curl
     * begins.
     */
    @Override
    protected void createPaths() {
        // the still part of the list
        m_flipMath.m_stillPath = new Path();
        // The still polygon runs from the bottom-right corner along the bottom, through both curve
        // centers, then up to the top-right corner.
        m_flipMath.m_stillPath.moveTo(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.bottom);
        m_flipMath.m_stillPath.lineTo(m_flipMath.m_pointDownCurveBorder.getX(), m_flipMath.m_pointDownCurveBorder.getY());
        m_flipMath.m_stillPath.lineTo(m_flipMath.m_pointDownCurveCenter.getX(), m_flipMath.m_pointDownCurveCenter.getY());
        m_flipMath.m_stillPath.lineTo(m_flipMath.m_pointUpCurveCenter.getX(), m_flipMath.m_pointUpCurveCenter.getY());
        m_flipMath.m_stillPath.lineTo(m_flipMath.m_pointUpCurveBorder.getX(), m_flipMath.m_pointUpCurveBorder.getY());
        m_flipMath.m_stillPath.lineTo(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.top);
        m_flipMath.m_stillPath.close();

        // part of a folded
        m_flipMath.m_flipPath = new Path();
        m_flipMath.m_flipPath.moveTo(m_flipMath.m_pointDownCurveBorder.getX(), m_flipMath.m_pointDownCurveBorder.getY());
        // The near bottom crossing is the quadratic control point, so the lower bend bulges toward
        // the fold line.
        m_flipMath.m_flipPath.quadTo(m_flipMath.m_pointCrossHorizontalNear.getX(), m_flipMath.m_pointCrossHorizontalNear.getY(), m_flipMath.m_pointDownCurveLine.getX(), m_flipMath.m_pointDownCurveLine.getY());
        // Both checks are needed because the fields are nulled together when the corner stays
        // inside the page.
        if (m_flipMath.m_pointDownVertexUp != null && m_flipMath.m_pointDownVertexDown != null) {
            // if PageFlipCorner outside the sheet
            m_flipMath.m_flipPath.lineTo(m_flipMath.m_pointDownVertexDown.getX(), m_flipMath.m_pointDownVertexDown.getY());
            m_flipMath.m_flipPath.lineTo(m_flipMath.m_pointDownVertexUp.getX(), m_flipMath.m_pointDownVertexUp.getY());
        } else {
            // if PageFlipCorner completely inside the sheet
            m_flipMath.m_flipPath.lineTo(m_flipMath.m_pointPageFlipCorner.getX(), m_flipMath.m_pointPageFlipCorner.getY());
        }

        // Non-linear: a curve from the upper line point to the right border, controlled by the far
        // crossing. Linear: straight edges through the drawn free corner to the top-right corner.
        if (!m_flipMath.isSideEdgeLinear()) { // if points Pup and Pfree are not equal
            m_flipMath.m_flipPath.lineTo(m_flipMath.m_pointUpCurveLine.getX(), m_flipMath.m_pointUpCurveLine.getY());
            m_flipMath.m_flipPath.quadTo(
                    m_flipMath.m_pointCrossHorizontalFar.getX(), m_flipMath.m_pointCrossHorizontalFar.getY(),
                    m_flipMath.m_pointUpCurveBorder.getX(), m_flipMath.m_pointUpCurveBorder.getY()
            );
        } else { // if points Pup and Pfree coincide - lie on one line
            m_flipMath.m_flipPath.lineTo(m_flipMath.m_pointPageFreeDrawCorner.getX(), m_flipMath.m_pointPageFreeDrawCorner.getY());
            m_flipMath.m_flipPath.lineTo(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.top);
        }

        // The path returns along the right edge to the bottom-right corner before closing.
        m_flipMath.m_flipPath.lineTo(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.bottom);
        m_flipMath.m_flipPath.close();
    }

    /**
     * The back-of-flip shadow is a left-to-right gradient. It is rotated about a point level with
     * the dragged corner and shifted right by the length of the folded bottom edge.
     */
    @Override
    protected ShadowObject getFlipPageBackShadowObject() {
        // theme shadow page turn
        ShadowObject sShadow = new ShadowObject();
        // A new drawable per call, so each ShadowObject owns its own drawable.
        sShadow.drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, FlipMath.flipColors);
        sShadow.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // defines the center of gravity for the shadow and angle of rotation
        final float distance = m_flipMath.getDistance(
                Math.abs(m_flipMath.m_pointPageFlipCorner.getX() - m_flipMath.m_pointCrossHorizontalNear.getX()),
                Math.abs(m_flipMath.m_pointPageFlipCorner.getY() - m_flipMath.m_pointCrossHorizontalNear.getY())
        );
        sShadow.rotatePoint = new Point(m_flipMath.m_pointPageFlipCorner.getX() + distance, m_flipMath.m_pointPageFlipCorner.getY());

        // calculate the shadow rectangle size
        final int shadowWidth = (int) (m_flipMath.m_rectPage.right * SHADOW_WIDTH_PERCENT / 100f + 0.5f);
        // getDistance of right and bottom; for right=1000, shadowWidth is (int)(200 + 0.5) = 200.
        // Adding 0.5 before the int cast rounds non-negative values to the nearest integer.
        final int shadowHeight = (int) m_flipMath.getDistance(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.bottom);

        // The rectangle extends shadowWidth left of the rotate point and FLIP_BORDER_LEN (50) past
        // it. Its bottom is twice the rotate point's y.
        sShadow.bounds = new Rect(
                (int) (sShadow.rotatePoint.getX() - shadowWidth + 0.5f),
                (int) (m_flipMath.m_pointPageFlipCorner.getY() - shadowHeight + 0.5f),
                (int) (sShadow.rotatePoint.getX() + 0.5f) + FLIP_BORDER_LEN,
                (int) (sShadow.rotatePoint.getY() * 2 + 0.5f)
        );
        sShadow.drawable.setBounds(sShadow.bounds);
        // Negated, so this shadow turns the opposite way from the still-page shadow.
        sShadow.angle = -getShadowRotation();
        return sShadow;
    }

    /**
     * The still-page shadow is a right-to-left gradient lying between the bend border and the near
     * bottom crossing. It is rotated about its anchor on the bottom edge.
     */
    @Override
    protected ShadowObject getStillPageShadowObject() {
        // setting the shadow of the page in place
        ShadowObject sShadow = new ShadowObject();
        sShadow.drawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, FlipMath.stillColors);
        sShadow.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // compute the shadow area
        Line lineBorder = new Line(m_flipMath.m_pointDownCurveBorder, m_flipMath.m_pointUpCurveBorder);
        // The shadow is anchored where the bend border line meets the bottom.
        final float bottomY = m_flipMath.m_rectPage.bottom;
        final float shadowX = lineBorder.getXbyY(bottomY);
        // The height comes from the same page-diagonal length used for the back shadow.
        final int shadowWidth = (int) m_flipMath.getDistance(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.bottom);

        // Height runs from bottomY up by the diagonal length; width runs from the anchor to the
        // near crossing.
        sShadow.bounds = new Rect(
                (int) (shadowX + 0.5f),
                (int) (bottomY - shadowWidth + 0.5f),
                (int) (m_flipMath.m_pointCrossHorizontalNear.getX() + 0.5f),
                (int) (m_flipMath.m_pointCrossHorizontalNear.getY() + 0.5f)
        );
        sShadow.drawable.setBounds(sShadow.bounds);
        // Positive angle, unlike the back shadow's negated one.
        sShadow.angle = getShadowRotation();
        sShadow.rotatePoint = new Point(shadowX, bottomY);

        return sShadow;
    }

    /**
     * The bend angle is the slope of the folded bottom edge, from the dragged corner to the near
     * crossing, given in degrees.
     */
    @Override
    protected float getBendRotation() {
        //return angle - bending
        final double k = new Line(m_flipMath.m_pointPageFlipCorner, m_flipMath.m_pointCrossHorizontalNear).getK();
        // atan gives degrees in (-90, 90).
        float angleBend = (float) (Math.atan(k) * 180 / Math.PI);

        // Negative angles are shifted into [0, 180). Example: k = -1 gives -45, returned as 135.
        if (angleBend < 0) {
            return 180f + angleBend;
        } else {
            return angleBend;
        }
    }

    @Override
    protected Point getFlipEndPoint() {
        // A completed flip ends one page width left of the page's left edge, for example (-1000,
        // bottom) when left=0 and width=1000. Otherwise the corner returns to (right, bottom).
        return m_flipMath.isFlip() ?
                new Point(m_flipMath.m_rectPage.left - m_flipMath.m_rectPage.width(), m_flipMath.m_rectPage.bottom) :
                new Point(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.bottom);
    }

    /**
     * Degrees in (-90, 90) for the line from the bottom-right corner to the dragged corner; both
     * shadow methods use it, with opposite signs.
     */
    private float getShadowRotation() {
        Line line = new Line(new Point(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.bottom), m_flipMath.m_pointPageFlipCorner);
        return (float) (Math.atan(line.getK()) * 180 / Math.PI);
    }
}
