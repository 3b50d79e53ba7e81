/*
 * Computes the geometry of a page being folded back from its bottom-left corner, (left, bottom) of
 * m_rectPage, towards a dragged flip corner. calculatePageFlipCornerPoint clamps the drag point.
 * calculatePagePoints places the fold line as the perpendicular bisector between the corner and
 * the flip corner. calculateBendPoints adds curve points, and createPaths turns them into a
 * still-page path and a flipped-page path. All of this state lives on the shared m_flipMath
 * object, and each step reads fields the previous one wrote, so the four must run in that order.
 * The shadow and rotation getters read the finished points.
 */
package com.cyrinix.book.math.v1;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import com.cyrinix.book.math.FlipMath;
import com.cyrinix.book.math.Line;
import com.cyrinix.book.math.Point;
import com.cyrinix.book.util.ShadowObject;

public class BLFlipMathV1 extends CornerFlipMathV1 {
    public BLFlipMathV1(FlipMathV1 flipMath) {
        super(flipMath);
    }

    @Override
    protected boolean isFlip(float x, float y) {
        // A touch counts as a flip when it is no more than SHIFT_THRESHOLD left of the current
        // flip point, or when it lies within FLIP_BORDER_LEN of the right edge.
        return (x + SHIFT_THRESHOLD >= m_flipMath.m_pointFlip.getX()) || (x > m_flipMath.m_rectPage.right - FLIP_BORDER_LEN);
    }

    @Override
    protected void calculatePageFlipCornerPoint() {
        // Keeps the flip corner at x of at least 1 and strictly above the bottom edge, so the
        // corner line from (left, bottom) never has zero length.
        m_flipMath.m_pointPageFlipCorner = new Point(Math.max(1, m_flipMath.m_pointFlip.getX()), Math.min(m_flipMath.m_rectPage.bottom - 1, m_flipMath.m_pointFlip.getY()));
        // The loop stops on the break or once y is no longer above bottom - 1. For example, with
        // left 0, bottom 100 and the corner at (80, 60), the limit point is ((0 + 240) / 4, (100 +
        // 180) / 4) = (60, 70).
        while (m_flipMath.m_pointPageFlipCorner.getY() < m_flipMath.m_rectPage.bottom - 1) {
            Line lineCorner = new Line(new Point(m_flipMath.m_rectPage.left, m_flipMath.m_rectPage.bottom), m_flipMath.m_pointPageFlipCorner);
            // limit line perpendicular from 3/4 of corner line
            float x = (m_flipMath.m_rectPage.left + m_flipMath.m_pointPageFlipCorner.getX() * 3.0f) / 4.0f;
            float y = (m_flipMath.m_rectPage.bottom + m_flipMath.m_pointPageFlipCorner.getY() * 3.0f) / 4.0f;
            m_flipMath.m_lineLimitPerpendicular = lineCorner.getPerpendicularLine(x, y);
            // if the limit line crosses the bottom edge beyond the right border, move the corner point to y+1
            if (m_flipMath.m_lineLimitPerpendicular.getXbyY(m_flipMath.m_rectPage.bottom) < m_flipMath.m_rectPage.right) {
                break;
            } else {
                m_flipMath.m_pointPageFlipCorner.stepY(SHIFT_THRESHOLD);
            }
        }
    }

    @Override
    protected void calculatePagePoints() {
        m_flipMath.m_lineCorner = new Line(new Point(m_flipMath.m_rectPage.left, m_flipMath.m_rectPage.bottom), m_flipMath.m_pointPageFlipCorner);
        // The fold line is the perpendicular bisector of the corner line, so every point of the
        // flipped page is the mirror of an unflipped point across it.
        m_flipMath.m_linePerpendicular = m_flipMath.m_lineCorner.getPerpendicularLine(new Point(0.5f * (m_flipMath.m_rectPage.left + m_flipMath.m_pointPageFlipCorner.getX()), 0.5f * (m_flipMath.m_rectPage.bottom + m_flipMath.m_pointPageFlipCorner.getY())));
        // CrossHorizontalNear is where the fold meets the bottom edge and CrossVertical is where
        // it meets the left edge. Example: page (0, 0, 100, 100) with the flip corner at (80, 80)
        // gives the fold y = 4x - 70, the near crossing at (42.5, 100) and the vertical crossing
        // at (0, -70).
        m_flipMath.m_pointCrossHorizontalNear = new Point(m_flipMath.m_linePerpendicular.getXbyY(m_flipMath.m_rectPage.bottom), m_flipMath.m_rectPage.bottom);
        m_flipMath.m_pointCrossVertical = new Point(m_flipMath.m_rectPage.left, m_flipMath.m_linePerpendicular.getYbyX(m_flipMath.m_rectPage.left));

        // The fold leaves through the top edge rather than the left edge, so the top-left corner
        // is folded over as well. In the example above, -70 is above top, so the far crossing is
        // (17.5, 0).
        if (m_flipMath.m_pointCrossVertical.getY() < m_flipMath.m_rectPage.top) {
            m_flipMath.m_pointCrossHorizontalFar = new Point(m_flipMath.m_linePerpendicular.getXbyY(m_flipMath.m_rectPage.top), m_flipMath.m_rectPage.top);
            m_flipMath.m_lineParallel = m_flipMath.m_lineCorner.getParallelLine(new Point(m_flipMath.m_rectPage.left, m_flipMath.m_rectPage.top));
            // The intersection is the midpoint between (left, top) and its mirror image across the
            // fold, so doubling the offset from (left, top) yields the reflected free corner.
            m_flipMath.m_pointIntersection = m_flipMath.m_lineParallel.getIntersectionPoint(m_flipMath.m_linePerpendicular);
            m_flipMath.m_pointPageFreeCorner = new Point(m_flipMath.m_rectPage.left - 2 * (m_flipMath.m_rectPage.left - m_flipMath.m_pointIntersection.getX()),
                    m_flipMath.m_rectPage.top - 2 * (m_flipMath.m_rectPage.top - m_flipMath.m_pointIntersection.getY()));
            m_flipMath.m_linePageEdge = new Line(m_flipMath.m_pointPageFlipCorner, m_flipMath.m_pointPageFreeCorner);
            m_flipMath.m_pointPageFreeDrawCorner = new Point(m_flipMath.m_linePageEdge.getXbyY(m_flipMath.m_rectPage.top), m_flipMath.m_rectPage.top);
            // flip corner beyond the right page border: clip the flipped page edges at the border
            float border = m_flipMath.m_rectPage.right;
            // The clip vertices are set only when the flip corner reaches or passes the right
            // border. There they are the points at x = right on the two flipped edges, and
            // createPaths uses them to cut off the part beyond the border.
            if (m_flipMath.m_pointPageFlipCorner.getX() < border) {
                m_flipMath.m_pointDownVertexUp = null;
                m_flipMath.m_pointDownVertexDown = null;
            } else {
                m_flipMath.m_pointDownVertexUp = new Point(border, new Line(m_flipMath.m_pointPageFlipCorner, m_flipMath.m_pointPageFreeDrawCorner).getYbyX(border));
                m_flipMath.m_pointDownVertexDown = new Point(border, new Line(m_flipMath.m_pointPageFlipCorner, m_flipMath.m_pointCrossHorizontalNear).getYbyX(border));
            }
        } else {
            // The fold meets the left edge at or below the top, so the far crossing, the free
            // corner and its drawn position all collapse onto that crossing, and no clipping
            // applies.
            m_flipMath.m_pointCrossHorizontalFar = new Point(new Point(m_flipMath.m_pointCrossVertical));
            m_flipMath.m_pointPageFreeCorner = new Point(m_flipMath.m_pointCrossVertical);
            m_flipMath.m_pointPageFreeDrawCorner = new Point(m_flipMath.m_pointCrossVertical);
            m_flipMath.m_pointDownVertexUp = null;
            m_flipMath.m_pointDownVertexDown = null;
        }
    }

    @Override
    protected void calculateBendPoints() {
        // curveLine
        m_flipMath.m_pointDownCurveLine = new Point((m_flipMath.m_pointPageFlipCorner.getX() + m_flipMath.m_pointCrossHorizontalNear.getX()) / 2,
                (m_flipMath.m_pointPageFlipCorner.getY() + m_flipMath.m_pointCrossHorizontalNear.getY()) / 2);
        // upCurveLine
        Point point;
        // The upper end of the bend guide line is the midpoint of the flipped side edge, or, for a
        // linear side edge, the midpoint between the drawn free corner and the left-edge crossing.
        if (!m_flipMath.isSideEdgeLinear()) {
            point = new Point((m_flipMath.m_pointPageFlipCorner.getX() + m_flipMath.m_pointPageFreeDrawCorner.getX()) / 2,
                    (m_flipMath.m_pointPageFlipCorner.getY() + m_flipMath.m_pointPageFreeDrawCorner.getY()) / 2);
        } else {
            point = new Point((m_flipMath.m_pointPageFreeDrawCorner.getX() + m_flipMath.m_pointCrossVertical.getX()) / 2,
                    (m_flipMath.m_pointPageFreeDrawCorner.getY() + m_flipMath.m_pointCrossVertical.getY()) / 2);
        }
        m_flipMath.m_lineCurveLinePoints = new Line(point, m_flipMath.m_pointDownCurveLine);
        // For a linear side edge, the upper bend point is moved along the guide line up to the top
        // edge.
        if (m_flipMath.isSideEdgeLinear()) {
            point = new Point(m_flipMath.m_lineCurveLinePoints.getXbyY(m_flipMath.m_rectPage.top), m_flipMath.m_rectPage.top);
        }
        m_flipMath.m_pointUpCurveLine = point;
        // downCurve
        m_flipMath.m_pointDownCurveBorder = new Point(m_flipMath.m_lineCurveLinePoints.getXbyY(m_flipMath.m_rectPage.bottom), m_flipMath.m_rectPage.bottom);
        // This equals the midpoint (t = 0.5) of the quadratic curve from DownCurveBorder through
        // control CrossHorizontalNear to DownCurveLine. For example, x values 30, 42 and 50 give
        // ((50 + 30) / 2 + 42) / 2 = 41.
        m_flipMath.m_pointDownCurveCenter = new Point(((m_flipMath.m_pointDownCurveLine.getX() + m_flipMath.m_pointDownCurveBorder.getX()) / 2 + m_flipMath.m_pointCrossHorizontalNear.getX()) / 2,
                ((m_flipMath.m_pointDownCurveLine.getY() + m_flipMath.m_pointDownCurveBorder.getY()) / 2 + m_flipMath.m_pointCrossHorizontalNear.getY()) / 2);
        // upCurve
        if (!m_flipMath.isSideEdgeLinear()) {
            // The upper border point stays on the left edge but is clamped so it never rises above
            // the top. The center is again the midpoint of the matching quadratic curve, with
            // CrossHorizontalFar as its control.
            m_flipMath.m_pointUpCurveBorder = new Point(m_flipMath.m_rectPage.left, Math.max(m_flipMath.m_rectPage.top, m_flipMath.m_lineCurveLinePoints.getYbyX(m_flipMath.m_rectPage.left)));
            m_flipMath.m_pointUpCurveCenter = new Point(((m_flipMath.m_pointUpCurveLine.getX() + m_flipMath.m_pointUpCurveBorder.getX()) / 2 + m_flipMath.m_pointCrossHorizontalFar.getX()) / 2,
                    ((m_flipMath.m_pointUpCurveLine.getY() + m_flipMath.m_pointUpCurveBorder.getY()) / 2 + m_flipMath.m_pointCrossHorizontalFar.getY()) / 2);
        } else {
            // With a linear side edge, the upper curve degenerates onto the top edge, so its
            // center lies halfway between the upper bend point and the far crossing.
            m_flipMath.m_pointUpCurveBorder = new Point(m_flipMath.m_rectPage.left, m_flipMath.m_rectPage.top);
            m_flipMath.m_pointUpCurveCenter = new Point((m_flipMath.m_pointUpCurveLine.getX() + m_flipMath.m_pointCrossHorizontalFar.getX()) / 2, m_flipMath.m_rectPage.top);
        }
    }

    @Override
    protected void createPaths() {
        // The still path uses straight segments through the two curve midpoints instead of the
        // curves themselves.
        m_flipMath.m_stillPath = new Path();
        m_flipMath.m_stillPath.moveTo(m_flipMath.m_rectPage.left, m_flipMath.m_rectPage.bottom);
        m_flipMath.m_stillPath.lineTo(m_flipMath.m_pointDownCurveBorder.getX(), m_flipMath.m_pointDownCurveBorder.getY());
        m_flipMath.m_stillPath.lineTo(m_flipMath.m_pointDownCurveCenter.getX(), m_flipMath.m_pointDownCurveCenter.getY());
        m_flipMath.m_stillPath.lineTo(m_flipMath.m_pointUpCurveCenter.getX(), m_flipMath.m_pointUpCurveCenter.getY());
        m_flipMath.m_stillPath.lineTo(m_flipMath.m_pointUpCurveBorder.getX(), m_flipMath.m_pointUpCurveBorder.getY());
        m_flipMath.m_stillPath.lineTo(m_flipMath.m_rectPage.left, m_flipMath.m_rectPage.top);
        m_flipMath.m_stillPath.close();

        m_flipMath.m_flipPath = new Path();
        m_flipMath.m_flipPath.moveTo(m_flipMath.m_pointDownCurveBorder.getX(), m_flipMath.m_pointDownCurveBorder.getY());
        // The quadratic curves use the fold crossings as control points, which rounds the bend
        // between the unflipped part and the flipped-over part.
        m_flipMath.m_flipPath.quadTo(m_flipMath.m_pointCrossHorizontalNear.getX(), m_flipMath.m_pointCrossHorizontalNear.getY(), m_flipMath.m_pointDownCurveLine.getX(), m_flipMath.m_pointDownCurveLine.getY());
        // With no clip vertices, the path runs to the flip corner itself. Otherwise it follows the
        // right border between the two edge crossings.
        if (m_flipMath.m_pointDownVertexUp == null || m_flipMath.m_pointDownVertexDown == null) {
            m_flipMath.m_flipPath.lineTo(m_flipMath.m_pointPageFlipCorner.getX(), m_flipMath.m_pointPageFlipCorner.getY());
        } else {
            m_flipMath.m_flipPath.lineTo(m_flipMath.m_pointDownVertexDown.getX(), m_flipMath.m_pointDownVertexDown.getY());
            m_flipMath.m_flipPath.lineTo(m_flipMath.m_pointDownVertexUp.getX(), m_flipMath.m_pointDownVertexUp.getY());
        }
        if (!m_flipMath.isSideEdgeLinear()) {
            m_flipMath.m_flipPath.lineTo(m_flipMath.m_pointUpCurveLine.getX(), m_flipMath.m_pointUpCurveLine.getY());
            m_flipMath.m_flipPath.quadTo(m_flipMath.m_pointCrossHorizontalFar.getX(), m_flipMath.m_pointCrossHorizontalFar.getY(), m_flipMath.m_pointUpCurveBorder.getX(), m_flipMath.m_pointUpCurveBorder.getY());
        } else {
            m_flipMath.m_flipPath.lineTo(m_flipMath.m_pointPageFreeDrawCorner.getX(), m_flipMath.m_pointPageFreeDrawCorner.getY());
            m_flipMath.m_flipPath.lineTo(m_flipMath.m_rectPage.left, m_flipMath.m_rectPage.top);
        }
        // Both paths close back to (left, bottom).
        m_flipMath.m_flipPath.lineTo(m_flipMath.m_rectPage.left, m_flipMath.m_rectPage.bottom);
        m_flipMath.m_flipPath.close();
    }

    @Override
    public ShadowObject getFlipPageBackShadowObject() {
        ShadowObject shadowObject = new ShadowObject();
        shadowObject.drawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, FlipMath.flipColors);
        shadowObject.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // edgeLength is the length of the flipped bottom edge from the near fold crossing to the flip
        // corner, so the rotate point is the flip corner moved left by that length.
        float xWidth = Math.abs(m_flipMath.m_pointPageFlipCorner.getX() - m_flipMath.m_pointCrossHorizontalNear.getX());
        float yWidth = Math.abs(m_flipMath.m_pointPageFlipCorner.getY() - m_flipMath.m_pointCrossHorizontalNear.getY());
        float edgeLength = m_flipMath.getDistance(xWidth, yWidth);
        shadowObject.rotatePoint = new Point(m_flipMath.m_pointPageFlipCorner.getX() - edgeLength, m_flipMath.m_pointPageFlipCorner.getY());
        // xLeft is SHADOW_WIDTH_PERCENT of the right coordinate, rounded to the nearest pixel by
        // adding 0.5 before truncation.
        int xLeft = (int) (m_flipMath.m_rectPage.right * SHADOW_WIDTH_PERCENT / 100.0f + 0.5f);
        int distance = (int) m_flipMath.getDistance(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.bottom);
        // The shadow rectangle starts at the pivot and reaches upward by the page-diagonal
        // distance, so after rotation it still covers the flipped page. Its width is xLeft plus 50
        // pixels.
        shadowObject.bounds = new Rect(
                (int) (shadowObject.rotatePoint.getX() + 0.5f), (int) (m_flipMath.m_pointPageFlipCorner.getY() - distance + 0.5f),
                (int) (shadowObject.rotatePoint.getX() + xLeft + 0.5f) + 50, (int) (shadowObject.rotatePoint.getY() * 2 + 0.5f)
        );
        shadowObject.drawable.setBounds(shadowObject.bounds);
        // The back shadow turns opposite to the still-page shadow, which uses the positive angle.
        shadowObject.angle = -getShadowRotation();
        return shadowObject;
    }

    @Override
    public ShadowObject getStillPageShadowObject() {
        ShadowObject shadowObject = new ShadowObject();
        shadowObject.drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, FlipMath.stillColors);
        shadowObject.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        Line lineFolded = new Line(m_flipMath.m_pointDownCurveBorder, m_flipMath.m_pointUpCurveBorder);
        float bottomY = m_flipMath.m_rectPage.bottom;
        // shadowX is where the folded border line meets the bottom, which becomes both the right
        // bound and the rotation pivot.
        float shadowX = lineFolded.getXbyY(bottomY);
        // The height is the same page-diagonal distance used for the back shadow, measured upward
        // from the near fold crossing.
        int width = (int) m_flipMath.getDistance(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.bottom);
        shadowObject.bounds = new Rect((int) (m_flipMath.m_pointCrossHorizontalNear.getX() + 0.5f), (int) (m_flipMath.m_pointCrossHorizontalNear.getY() - width + 0.5f),
                (int) (shadowX + 0.5f), (int) (bottomY + 0.5f));
        shadowObject.drawable.setBounds(shadowObject.bounds);
        shadowObject.angle = getShadowRotation();
        // The still-page shadow rotates about the point where the folded border line meets the
        // bottom, with the angle of the corner line.
        shadowObject.rotatePoint = new Point(shadowX, bottomY);
        return shadowObject;
    }

    @Override
    public float getBendRotation() {
        Line lineBend = new Line(m_flipMath.m_pointPageFlipCorner, m_flipMath.m_pointCrossHorizontalNear);
        // atan gives an angle in (-90, 90) degrees, and non-negative values are shifted by -180,
        // so the result is always in [-180, 0). For example, slope 1 gives 45 and then -135, while
        // slope -0.5 stays at about -26.6.
        float angleBend = (float) (Math.atan(lineBend.getK()) * 180 / Math.PI);
        if (angleBend >= 0) {
            angleBend -= 180;
        }
        return angleBend;
    }

    @Override
    public Point getFlipEndPoint() {
        Point pointEnd;
        if (m_flipMath.isFlip()) {
            // A completed flip ends one page width past the right edge, for example at x = 1000
            // for a page from 0 to 500. A cancelled flip returns to (left, bottom).
            pointEnd = new Point(m_flipMath.m_rectPage.right + m_flipMath.m_rectPage.width(), m_flipMath.m_rectPage.bottom);
        } else {
            pointEnd = new Point(m_flipMath.m_rectPage.left, m_flipMath.m_rectPage.bottom);
        }
        return pointEnd;
    }

    private float getShadowRotation() {
        // This is the angle in degrees of the corner line from (left, bottom) to the flip corner,
        // taken from its slope. A horizontal corner line gives 0.
        return (float) (Math.atan((new Line(new Point(m_flipMath.m_rectPage.left, m_flipMath.m_rectPage.bottom), m_flipMath.m_pointPageFlipCorner).getK()) * 180 / Math.PI));
    }
}
