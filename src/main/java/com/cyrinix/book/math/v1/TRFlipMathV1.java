/*
 * Computes the geometry for peeling a page back from its top-right corner, writing every result
 * into fields of the shared m_flipMath. calculatePageFlipCornerPoint clamps the flip corner and
 * moves it until its guide line fits the page. calculatePagePoints derives the fold line and where
 * it crosses the page edges, calculateBendPoints places the curl points, and createPaths turns
 * them into the still and flipping outlines. Each step reads fields the one before it wrote, so
 * they must run in that order. The shadow, rotation and end-point methods read those same fields
 * afterwards.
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
 * Top - right corner
 *
 */
public class TRFlipMathV1 extends CornerFlipMathV1 {

    /**
     * Passes fm to the superclass; the methods below keep no state of their own and work only on
     * fields of m_flipMath and on local values.
     */
    public TRFlipMathV1(FlipMathV1 fm) {
        super(fm);
    }

    @Override
    protected boolean isFlip(float x, float y) {
        // A touch counts as a flip once it lies at least SHIFT_THRESHOLD left of m_pointFlip, or
        // within FLIP_BORDER_LEN of the page's left edge; otherwise it returns false.
        return x + SHIFT_THRESHOLD <= m_flipMath.m_pointFlip.getX() || x < m_flipMath.m_rectPage.left + FLIP_BORDER_LEN;
    }

    @Override
    protected void calculatePageFlipCornerPoint() {
        // Clamps a fresh Point built from the touch coordinates so the corner stays at least one
        // unit inside the right edge with y no smaller than 1; because it is a new object, the
        // stepY calls below leave m_pointFlip unchanged.
        m_flipMath.m_pointPageFlipCorner = new Point(
                Math.min(m_flipMath.m_rectPage.right - 1,
                        m_flipMath.m_pointFlip.getX()),
                Math.max(1, m_flipMath.m_pointFlip.getY()));

        // Each pass reduces y by SHIFT_THRESHOLD; the loop ends once the guide line crosses the
        // top edge at or right of the left edge, or once y is 1 or less.
        while (m_flipMath.m_pointPageFlipCorner.getY() > 1) {

            Line line = new Line(new Point(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.top),
                    m_flipMath.m_pointPageFlipCorner);

            // Point three quarters of the way from the top-right corner to the flip corner: with
            // right 100 and corner x 20 this gives (100 + 60) / 4 = 40.
            float midPointX = (m_flipMath.m_rectPage.right + (3 * m_flipMath.m_pointPageFlipCorner.getX())) / 4;
            float midPointY = (m_flipMath.m_rectPage.top + (3 * m_flipMath.m_pointPageFlipCorner.getY())) / 4;
            m_flipMath.m_lineLimitPerpendicular = line.getPerpendicularLine(midPointX, midPointY);

            // Line-limit fit in a rect
            if (m_flipMath.m_lineLimitPerpendicular.getXbyY(m_flipMath.m_rectPage.top) < m_flipMath.m_rectPage.left) {
                // Decrease y
                m_flipMath.m_pointPageFlipCorner.stepY(-SHIFT_THRESHOLD);
                continue;
            }
            break;
        }
    }

    @Override
    protected void calculatePagePoints() {

        // lineCorner joins the fixed top-right corner to the flip corner; the line perpendicular
        // to it through their midpoint is the fold, since every point on it is equally far from
        // both corners.
        m_flipMath.m_lineCorner = new Line(new Point(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.top),
                m_flipMath.m_pointPageFlipCorner);
        m_flipMath.m_linePerpendicular = m_flipMath.m_lineCorner.getPerpendicularLine(
                new Point((m_flipMath.m_rectPage.right + m_flipMath.m_pointPageFlipCorner.getX()) / 2,
                        (m_flipMath.m_rectPage.top + m_flipMath.m_pointPageFlipCorner.getY()) / 2)
        );

        // Fold crossings: the near one on the top edge, and the one on the right edge, which falls
        // below the bottom when the fold is steep.
        m_flipMath.m_pointCrossHorizontalNear = new Point(m_flipMath.m_linePerpendicular.getXbyY(m_flipMath.m_rectPage.top), m_flipMath.m_rectPage.top);
        m_flipMath.m_pointCrossVertical = new Point(m_flipMath.m_rectPage.right, m_flipMath.m_linePerpendicular.getYbyX(m_flipMath.m_rectPage.right));
        // A right-edge crossing below the page means the fold leaves through the bottom instead,
        // so the bottom-right corner is lifted too and must be mirrored across the fold.
        if (m_flipMath.m_pointCrossVertical.getY() > m_flipMath.m_rectPage.bottom) {
            // Cross down edge
            m_flipMath.m_pointCrossHorizontalFar = new Point(m_flipMath.m_linePerpendicular.getXbyY(m_flipMath.m_rectPage.bottom), m_flipMath.m_rectPage.bottom);
            // The parallel through the bottom-right corner meets the fold halfway between that
            // corner and its mirror image.
            m_flipMath.m_lineParallel = m_flipMath.m_lineCorner.getParallelLine(new Point(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.bottom));
            m_flipMath.m_pointIntersection = m_flipMath.m_lineParallel.getIntersectionPoint(m_flipMath.m_linePerpendicular);
            
            // Mirrors bottom-right through the intersection, giving 2 * intersection - corner on
            // each axis: corner (100, 150) and intersection (80, 140) give (60, 130).
            m_flipMath.m_pointPageFreeCorner = new Point(
                    m_flipMath.m_rectPage.right - (2 * (m_flipMath.m_rectPage.right - m_flipMath.m_pointIntersection.getX())),
                    m_flipMath.m_rectPage.bottom - (2 * (m_flipMath.m_rectPage.bottom - m_flipMath.m_pointIntersection.getY())));

            m_flipMath.m_linePageEdge = new Line(m_flipMath.m_pointPageFlipCorner, m_flipMath.m_pointPageFreeCorner);
            // The draw corner is where the lifted page edge meets the bottom line, so the drawn
            // flap stops at the bottom of the page.
            m_flipMath.m_pointPageFreeDrawCorner = new Point(m_flipMath.m_linePageEdge.getXbyY(m_flipMath.m_rectPage.bottom), m_flipMath.m_rectPage.bottom);

            float xPointDownVertex = m_flipMath.m_rectPage.left;
            // Vertex points exist only when the flip corner has passed the left edge; they mark
            // where the two flap edges cross x = left, and createPaths cuts the flap there.
            if (m_flipMath.m_pointPageFlipCorner.getX() >= xPointDownVertex) {
                m_flipMath.m_pointDownVertexUp = null;
                m_flipMath.m_pointDownVertexDown = null;
            } else {
                m_flipMath.m_pointDownVertexUp = new Point(xPointDownVertex,
                        new Line(m_flipMath.m_pointPageFlipCorner, m_flipMath.m_pointPageFreeDrawCorner).getYbyX(xPointDownVertex));
                m_flipMath.m_pointDownVertexDown = new Point(xPointDownVertex,
                        new Line(m_flipMath.m_pointPageFlipCorner, m_flipMath.m_pointCrossHorizontalNear).getYbyX(xPointDownVertex));
            }
        } else {
            // Don't cross down edge
            m_flipMath.m_pointCrossHorizontalFar = new Point(new Point(m_flipMath.m_pointCrossVertical));
            // With no bottom crossing, the right-edge crossing serves as far crossing, free corner
            // and draw corner, and no left-edge cut is made.
            m_flipMath.m_pointPageFreeCorner = new Point(m_flipMath.m_pointCrossVertical);
            m_flipMath.m_pointPageFreeDrawCorner = new Point(m_flipMath.m_pointCrossVertical);
            m_flipMath.m_pointDownVertexUp = null;
            m_flipMath.m_pointDownVertexDown = null;
        }
    }

    @Override
    protected void calculateBendPoints() {
        // Lower curl anchor: midpoint of the flip corner and the top-edge fold crossing.
        m_flipMath.m_pointDownCurveLine = new Point(
                (m_flipMath.m_pointPageFlipCorner.getX() + m_flipMath.m_pointCrossHorizontalNear.getX()) / 2,
                (m_flipMath.m_pointPageFlipCorner.getY() + m_flipMath.m_pointCrossHorizontalNear.getY()) / 2);

        Point _upCurveLinePoint;
        if (!m_flipMath.isSideEdgeLinear()) {
            // If side edge is not linear then use cross points
            _upCurveLinePoint = new Point(
                    (m_flipMath.m_pointPageFlipCorner.getX() + m_flipMath.m_pointPageFreeDrawCorner.getX()) / 2,
                    (m_flipMath.m_pointPageFlipCorner.getY() + m_flipMath.m_pointPageFreeDrawCorner.getY()) / 2);
        } else {
            // Use highest point of far corner
            _upCurveLinePoint = new Point(
                    (m_flipMath.m_pointPageFreeDrawCorner.getX() + m_flipMath.m_pointCrossVertical.getX()) / 2,
                    (m_flipMath.m_pointPageFreeDrawCorner.getY() + m_flipMath.m_pointCrossVertical.getY()) / 2);
        }

        m_flipMath.m_lineCurveLinePoints = new Line(_upCurveLinePoint, m_flipMath.m_pointDownCurveLine);

        // In the linear case the up point slides along the curl line to the bottom edge, so the
        // curl line spans from the top edge to the bottom edge.
        if (m_flipMath.isSideEdgeLinear()) {
            // If side edge is linear than use cross points
            _upCurveLinePoint = new Point(m_flipMath.m_lineCurveLinePoints.getXbyY(m_flipMath.m_rectPage.bottom), m_flipMath.m_rectPage.bottom);
        }
        m_flipMath.m_pointUpCurveLine = _upCurveLinePoint;

        m_flipMath.m_pointDownCurveBorder = new Point(m_flipMath.m_lineCurveLinePoints.getXbyY(m_flipMath.m_rectPage.top), m_flipMath.m_rectPage.top);
        // Averages the curl line point with its top-edge crossing, then averages that with the
        // fold's top crossing: (40, 5) and (60, 0) give (50, 2.5), which with (70, 0) gives (60,
        // 1.25).
        m_flipMath.m_pointDownCurveCenter = new Point(
                ((m_flipMath.m_pointDownCurveLine.getX() + m_flipMath.m_pointDownCurveBorder.getX()) / 2 + (m_flipMath.m_pointCrossHorizontalNear.getX())) / 2,
                ((m_flipMath.m_pointDownCurveLine.getY() + m_flipMath.m_pointDownCurveBorder.getY()) / 2 + (m_flipMath.m_pointCrossHorizontalNear.getY())) / 2);

        // The upper border sits on the right edge, clamped to the bottom so the curl never ends
        // below the page.
        if (!m_flipMath.isSideEdgeLinear()) {
            // Use cross points
            m_flipMath.m_pointUpCurveBorder = new Point(m_flipMath.m_rectPage.right,
                    Math.min(m_flipMath.m_rectPage.bottom, m_flipMath.m_lineCurveLinePoints.getYbyX(m_flipMath.m_rectPage.right)));
            m_flipMath.m_pointUpCurveCenter = new Point(
                    ((m_flipMath.m_pointUpCurveLine.getX() +
                            m_flipMath.m_pointUpCurveBorder.getX()) / 2
                            + (m_flipMath.m_pointCrossHorizontalFar.getX())) / 2,
                    ((m_flipMath.m_pointUpCurveLine.getY() +
                            m_flipMath.m_pointUpCurveBorder.getY()) / 2
                            + (m_flipMath.m_pointCrossHorizontalFar.getY())) / 2);
        } else {
            // If side edge is linear than use highest point of far corner
            m_flipMath.m_pointUpCurveBorder = new Point(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.bottom);
            // The linear case keeps the upper center on the bottom edge, halfway in x between the
            // up point and the far crossing.
            m_flipMath.m_pointUpCurveCenter = new Point(
                    ((m_flipMath.m_pointUpCurveLine.getX() +
                            (m_flipMath.m_pointCrossHorizontalFar.getX())) / 2),
                    m_flipMath.m_rectPage.bottom);
        }
    }

    @Override
    protected void createPaths() {
        // The still outline runs from top-right to the curl's top border, through both curl
        // centers to its right-side border, then down to bottom-right and back, using straight
        // segments only.
        m_flipMath.m_stillPath = new Path();
        m_flipMath.m_stillPath.moveTo(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.top);
        m_flipMath.m_stillPath.lineTo(m_flipMath.m_pointDownCurveBorder.getX(), m_flipMath.m_pointDownCurveBorder.getY());

        m_flipMath.m_stillPath.lineTo(m_flipMath.m_pointDownCurveCenter.getX(), m_flipMath.m_pointDownCurveCenter.getY());
        m_flipMath.m_stillPath.lineTo(m_flipMath.m_pointUpCurveCenter.getX(), m_flipMath.m_pointUpCurveCenter.getY());

        m_flipMath.m_stillPath.lineTo(m_flipMath.m_pointUpCurveBorder.getX(), m_flipMath.m_pointUpCurveBorder.getY());
        m_flipMath.m_stillPath.lineTo(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.bottom);
        m_flipMath.m_stillPath.close();

        m_flipMath.m_flipPath = new Path();

        // The flap outline starts at the curl's top border and bends toward the flip corner, with
        // the top-edge fold crossing as the quadratic control point.
        m_flipMath.m_flipPath.moveTo(
                m_flipMath.m_pointDownCurveBorder.getX(),
                m_flipMath.m_pointDownCurveBorder.getY());
        m_flipMath.m_flipPath.quadTo(m_flipMath.m_pointCrossHorizontalNear.getX(),
                m_flipMath.m_pointCrossHorizontalNear.getY(), m_flipMath.m_pointDownCurveLine.getX(),
                m_flipMath.m_pointDownCurveLine.getY());

        // Without vertex points the flap reaches the flip corner; otherwise it is cut along x =
        // left, dropping the part beyond the left edge.
        if (m_flipMath.m_pointDownVertexUp == null || m_flipMath.m_pointDownVertexDown == null) {
            m_flipMath.m_flipPath.lineTo(m_flipMath.m_pointPageFlipCorner.getX(), m_flipMath.m_pointPageFlipCorner.getY());
        } else {
            m_flipMath.m_flipPath.lineTo(m_flipMath.m_pointDownVertexDown.getX(), m_flipMath.m_pointDownVertexDown.getY());
            m_flipMath.m_flipPath.lineTo(m_flipMath.m_pointDownVertexUp.getX(), m_flipMath.m_pointDownVertexUp.getY());
        }

        // Non-linear: the far side curls back to the right edge with the far crossing as control
        // point; linear: straight lines to the draw corner and the bottom-right corner.
        if (!m_flipMath.isSideEdgeLinear()) {
            // If side edge is not linear than use cross points
            m_flipMath.m_flipPath.lineTo(m_flipMath.m_pointUpCurveLine.getX(), m_flipMath.m_pointUpCurveLine.getY());
            m_flipMath.m_flipPath.quadTo(m_flipMath.m_pointCrossHorizontalFar.getX(),
                    m_flipMath.m_pointCrossHorizontalFar.getY(), m_flipMath.m_pointUpCurveBorder.getX(),
                    m_flipMath.m_pointUpCurveBorder.getY());
        } else {
            // If side edge is linear than use highest point of far corner
            m_flipMath.m_flipPath.lineTo(m_flipMath.m_pointPageFreeDrawCorner.getX(), m_flipMath.m_pointPageFreeDrawCorner.getY());
            m_flipMath.m_flipPath.lineTo(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.bottom);
        }

        m_flipMath.m_flipPath.lineTo(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.top);
        m_flipMath.m_flipPath.close();
    }

    @Override
    public ShadowObject getFlipPageBackShadowObject() {
        ShadowObject shadowObject = new ShadowObject();

        shadowObject.drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, FlipMath.flipColors);
        shadowObject.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // Shadow width is getDistance of the x and y gaps between the flip corner and the top-edge
        // fold crossing; the shadow rotates about a point that far to the right of the flip
        // corner.
        float xWidth = Math.abs(m_flipMath.m_pointPageFlipCorner.getX() - m_flipMath.m_pointCrossHorizontalNear.getX());
        float yWidth = Math.abs(m_flipMath.m_pointPageFlipCorner.getY() - m_flipMath.m_pointCrossHorizontalNear.getY());
        float shadowWidth = m_flipMath.getDistance(xWidth, yWidth);
        shadowObject.rotatePoint = new Point(m_flipMath.m_pointPageFlipCorner.getX() + shadowWidth,
                m_flipMath.m_pointPageFlipCorner.getY());

        // Horizontal extent is SHADOW_WIDTH_PERCENT of the right coordinate, rounded to nearest:
        // with right 400 and 5 percent this is 20; the strip runs down twice getDistance of right
        // and bottom.
        int leftRight = (int) (m_flipMath.m_rectPage.right * SHADOW_WIDTH_PERCENT / 100.0f + 0.5f);
        int topBottom = (int) m_flipMath.getDistance(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.bottom);
        // Spans leftRight to the left of the rotate point and 50 units past it, from the flip
        // corner's y downward.
        shadowObject.bounds = new Rect(
                (int) (shadowObject.rotatePoint.getX() - leftRight + 0.5f),
                (int) (m_flipMath.m_pointPageFlipCorner.getY() + 0.5f),
                (int) (shadowObject.rotatePoint.getX() + 0.5f) + 50,
                (int) (shadowObject.rotatePoint.getY() + topBottom * 2 + 0.5f));

        shadowObject.drawable.setBounds(shadowObject.bounds);

        // The negated angle turns this strip opposite to the still-page shadow, which uses the
        // positive angle.
        shadowObject.angle = -getShadowRotation();

        return shadowObject;
    }

    @Override
    public ShadowObject getStillPageShadowObject() {
        ShadowObject stillShadow = new ShadowObject();
        stillShadow.drawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, FlipMath.stillColors);
        stillShadow.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // The line through the two curl borders, evaluated at y = top, gives x, where the still
        // shadow starts and about which it rotates.
        Line bottomLine = new Line(m_flipMath.m_pointDownCurveBorder, m_flipMath.m_pointUpCurveBorder);
        float y = m_flipMath.m_rectPage.top;
        float x = bottomLine.getXbyY(y);
        int diagonal = (int) (m_flipMath.getDistance(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.bottom));

        // Bounds reach right to the top-edge fold crossing and downward from it by the page
        // diagonal.
        stillShadow.bounds = new Rect(
                (int) (x + 0.5f),
                (int) (y + 0.5f),
                (int) (m_flipMath.m_pointCrossHorizontalNear.getX() + 0.5f),
                (int) (m_flipMath.m_pointCrossHorizontalNear.getY() + diagonal + 0.5f)
        );
        stillShadow.drawable.setBounds(stillShadow.bounds);
        stillShadow.angle = getShadowRotation();
        stillShadow.rotatePoint = new Point(x, y);
        return stillShadow;
    }

    @Override
    public float getBendRotation() {
        // Angle in degrees of the bend line from the flip corner to the top-edge fold crossing;
        // atan lies in (-90, 90) and non-negative results are shifted by -180, so the result is
        // always in [-180, 0): slope 1 gives 45, returned as -135, while slope -1 stays -45.
        Line lineBend = new Line(m_flipMath.m_pointPageFlipCorner, m_flipMath.m_pointCrossHorizontalNear);
        double k = lineBend.getK();
        float bottomRotation = (float) (Math.atan(k) * 180 / Math.PI);
        if (bottomRotation >= 0) {
            bottomRotation -= 180;
        }
        return bottomRotation;
    }

    @Override
    public Point getFlipEndPoint() {
        Point endPageFlipPoint;
        // A completed flip ends one page width left of the left edge, at the top: left 0 and width
        // 400 give (-400, top); otherwise the corner returns to the top-right.
        if (m_flipMath.isFlip()) {
            endPageFlipPoint = new Point(m_flipMath.m_rectPage.left - m_flipMath.m_rectPage.width(), m_flipMath.m_rectPage.top);
        } else {
            endPageFlipPoint = new Point(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.top);
        }
        return endPageFlipPoint;
    }

    /**
     * Angle in degrees of the line from the top-right corner to the flip corner, in (-90, 90);
     * both shadow methods use it, the back shadow with its sign flipped.
     */
    private float getShadowRotation() {
        Line line = new Line(new Point(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.top),
                m_flipMath.m_pointPageFlipCorner);
        return (float) (Math.atan(line.getK()) * 180 / Math.PI);
    }
}
