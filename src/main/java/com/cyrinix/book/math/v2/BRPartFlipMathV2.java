/*
 * Computes the geometry for turning a page from its bottom-right corner, and builds the outlines
 * and shadows drawn during the turn. Each calculate step reads points that the previous step
 * stored on the shared m_flipMath, so they must run in order: flip point, flipped-corner point,
 * fold-line crossings, bend points. createPaths and the shadow builders then read all of those
 * fields. Every result is written back to m_flipMath rather than returned, except the shadow
 * objects and points, which are built fresh on each call.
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

public class BRPartFlipMathV2 extends RPartFlipMathV2 {

    /* constructor */
    public BRPartFlipMathV2(FlipMathV2 flipMath) {
        super(flipMath);
    }

    /* methods */
    @Override
    protected void calculateFlipPoint() {
        // The drag line runs through the start and current touch; the rest of the method reflects
        // the page's bottom-right corner relative to it.
        Line lineTouch = new Line(m_flipMath.m_pointTouch, m_flipMath.m_pointStartTouch);

        // The edge-keep point sits on the right border at the height where the drag line would
        // cross it.
        m_flipMath.m_pointEdgeKeep = new Point(m_flipMath.m_rectPage.right, m_flipMath.m_pointStartTouch.getY());
        // When the touch started exactly on the right border, or the drag is straight up, the line
        // cannot give a y there, so the start y is kept.
        if (!MathUtils.isEqual(m_flipMath.m_pointStartTouch.getX(), m_flipMath.m_rectPage.right)
                && !MathUtils.isEqual(m_flipMath.m_pointTouch.getX(), m_flipMath.m_pointStartTouch.getX())) {
            m_flipMath.m_pointEdgeKeep.setY(lineTouch.getYbyX(m_flipMath.m_pointEdgeKeep.getX()));
        }

        // If the edge-keep point lies on the bottom edge, the bisector construction below is
        // skipped and the flipped corner simply follows the finger.
        if (!MathUtils.isEqual(m_flipMath.m_pointEdgeKeep.getY(), m_flipMath.m_rectPage.bottom)) {
            // Builds the line perpendicular to the drag through the midpoint of touch and
            // edge-keep point, and the drag-parallel line through the bottom-right corner; their
            // intersection is halfway to the corner's new place.
            m_flipMath.m_lineTouchPerpendicular = lineTouch.getPerpendicularLine(
                    (m_flipMath.m_pointTouch.getX() + m_flipMath.m_pointEdgeKeep.getX()) / 2.0f, (m_flipMath.m_pointTouch.getY() + m_flipMath.m_pointEdgeKeep.getY()) / 2.0f);
            m_flipMath.m_lineTouchParallel = lineTouch.getParallelLine(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.bottom);
            Point pointIntersection = m_flipMath.m_lineTouchPerpendicular.getIntersectionPoint(m_flipMath.m_lineTouchParallel);
            // Doubling the offset from the corner gives the mirrored corner. Example: page 0..100
            // by 0..200, start (100,150), touch (60,150): bisector x=80, parallel y=200,
            // intersection (80,200), so x = 100 + (80-100)*2 = 60, y = 200.
            float x = m_flipMath.m_rectPage.right + (pointIntersection.getX() - m_flipMath.m_rectPage.right) * 2.0f;
            float y = m_flipMath.m_rectPage.bottom + (pointIntersection.getY() - m_flipMath.m_rectPage.bottom) * 2.0f;
            // The corner may not pass the left edge; when clamped, y is re-read from the
            // drag-parallel line so the point stays on it.
            if (x < m_flipMath.m_rectPage.left) {
                x = m_flipMath.m_rectPage.left;
                y = m_flipMath.m_lineTouchParallel.getYbyX(x);
            }

            m_flipMath.m_pointFlip = new Point(x, y);
        } else {
            m_flipMath.m_pointFlip = new Point(m_flipMath.m_pointTouch);
        }
    }

    @Override
    protected void calculatePageFlipCornerPoint() {
        float x = normalizeX(m_flipMath.m_pointFlip.getX());
        float y = normalizeY(m_flipMath.m_pointFlip.getY());
        // keep the top border
        float pageFlipCornerEdge = (float) Math.sqrt(m_flipMath.m_rectPage.width() * m_flipMath.m_rectPage.width() - x * x);
        y = Math.max(y, m_flipMath.m_rectPage.height() - pageFlipCornerEdge);
        m_flipMath.m_pointPageFlipCorner = new Point(x, y);
    }

    @Override
    protected void calculatePagePoints() {
        // The fold is the perpendicular bisector of the segment from the bottom-right corner to
        // the flipped corner.
        m_flipMath.m_lineCorner = new Line(new Point(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.bottom), m_flipMath.m_pointPageFlipCorner);
        m_flipMath.m_linePerpendicular = m_flipMath.m_lineCorner.getPerpendicularLine(new Point((m_flipMath.m_rectPage.right + m_flipMath.m_pointPageFlipCorner.getX()) / 2.0f, (m_flipMath.m_rectPage.bottom + m_flipMath.m_pointPageFlipCorner.getY()) / 2.0f));
        // The fold's crossing with the bottom edge is clamped to the left edge so it never leaves
        // the page.
        m_flipMath.m_pointCrossHorizontalNear = new Point(Math.max(m_flipMath.m_rectPage.left, m_flipMath.m_linePerpendicular.getXbyY(m_flipMath.m_rectPage.bottom)), m_flipMath.m_rectPage.bottom);
        m_flipMath.m_pointCrossVertical = new Point(m_flipMath.m_rectPage.right, m_flipMath.m_linePerpendicular.getYbyX(m_flipMath.m_rectPage.right));
    }

    @Override
    protected void calculateBendPoints() {
        // set bend point
        m_flipMath.m_pointDownCurveLine = new Point((m_flipMath.m_pointPageFlipCorner.getX() + m_flipMath.m_pointCrossHorizontalNear.getX()) / 2.0f, (m_flipMath.m_pointPageFlipCorner.getY() + m_flipMath.m_pointCrossHorizontalNear.getY()) / 2.0f);
        m_flipMath.m_pointUpCurveLine = new Point((m_flipMath.m_pointPageFlipCorner.getX() + m_flipMath.m_pointCrossVertical.getX()) / 2.0f, (m_flipMath.m_pointPageFlipCorner.getY() + m_flipMath.m_pointCrossVertical.getY()) / 2.0f);

        m_flipMath.m_lineCurveLinePoints = new Line(m_flipMath.m_pointUpCurveLine, m_flipMath.m_pointDownCurveLine);

        // set point border
        float x = m_flipMath.m_lineCurveLinePoints.getXbyY(m_flipMath.m_rectPage.bottom);
        if (x < m_flipMath.m_rectPage.left) {
            x = m_flipMath.m_rectPage.left;
            m_flipMath.m_pointDownCurveLine = m_flipMath.m_lineCurveLinePoints.getParallelLine(new Point(m_flipMath.m_rectPage.left, m_flipMath.m_rectPage.bottom)).getIntersectionPoint(new Line(m_flipMath.m_pointPageFlipCorner, m_flipMath.m_pointCrossHorizontalNear));
        }

        m_flipMath.m_pointDownCurveBorder = new Point(x, m_flipMath.m_rectPage.bottom);

        m_flipMath.m_pointUpCurveBorder = new Point(m_flipMath.m_rectPage.right, m_flipMath.m_lineCurveLinePoints.getYbyX(m_flipMath.m_rectPage.right));

        // Each curve centre weights the crossing point one half and the bend point and border
        // point one quarter each. Example: bend (40,180), border (50,200), crossing (70,200) give
        // ((45+70)/2, (190+200)/2) = (57.5,195).
        m_flipMath.m_pointDownCurveCenter = new Point(
                ((m_flipMath.m_pointDownCurveLine.getX() + m_flipMath.m_pointDownCurveBorder.getX()) / 2.0f + m_flipMath.m_pointCrossHorizontalNear.getX()) / 2.0f,
                ((m_flipMath.m_pointDownCurveLine.getY() + m_flipMath.m_pointDownCurveBorder.getY()) / 2.0f + m_flipMath.m_pointCrossHorizontalNear.getY()) / 2.0f);

        m_flipMath.m_pointUpCurveCenter = new Point(
                ((m_flipMath.m_pointUpCurveLine.getX() + m_flipMath.m_pointUpCurveBorder.getX()) / 2.0f + m_flipMath.m_pointCrossVertical.getX()) / 2.0f,
                ((m_flipMath.m_pointUpCurveLine.getY() + m_flipMath.m_pointUpCurveBorder.getY()) / 2.0f + m_flipMath.m_pointCrossVertical.getY()) / 2.0f);
    }

    @Override
    protected void createPaths() {
        // When the flipped corner has reached one page width left of the left edge, the flip end
        // point used when isFlip is true, the parent's outlines are used instead.
        if (MathUtils.isEqual(m_flipMath.m_rectPage.left - m_flipMath.m_rectPage.width(), m_flipMath.m_pointPageFlipCorner.getX())) {
            super.createPaths();
        } else {
            // The still path is a closed polygon from the bottom-right corner through the lower
            // border and centre points, then the upper centre and border points.
            m_flipMath.m_stillPath = new Path();
            m_flipMath.m_stillPath.moveTo(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.bottom);
            m_flipMath.m_stillPath.lineTo(m_flipMath.m_pointDownCurveBorder.getX(), m_flipMath.m_pointDownCurveBorder.getY());
            // Skipping a duplicate point avoids a zero-length segment when the lower curve
            // collapses.
            if (!m_flipMath.m_pointDownCurveBorder.equals(m_flipMath.m_pointDownCurveCenter)) {
                m_flipMath.m_stillPath.lineTo(m_flipMath.m_pointDownCurveCenter.getX(), m_flipMath.m_pointDownCurveCenter.getY());
            }

            m_flipMath.m_stillPath.lineTo(m_flipMath.m_pointUpCurveCenter.getX(), m_flipMath.m_pointUpCurveCenter.getY());
            m_flipMath.m_stillPath.lineTo(m_flipMath.m_pointUpCurveBorder.getX(), m_flipMath.m_pointUpCurveBorder.getY());
            m_flipMath.m_stillPath.close();

            m_flipMath.m_flipPath = new Path();
            m_flipMath.m_flipPath.moveTo(m_flipMath.m_pointDownCurveBorder.getX(), m_flipMath.m_pointDownCurveBorder.getY());
            // The lower curve bends with the bottom crossing as control point; when it coincides
            // with the border point the curve is omitted and the outline runs straight to the
            // flipped corner.
            if (!m_flipMath.m_pointDownCurveBorder.equals(m_flipMath.m_pointCrossHorizontalNear)) {
                m_flipMath.m_flipPath.quadTo(m_flipMath.m_pointCrossHorizontalNear.getX(), m_flipMath.m_pointCrossHorizontalNear.getY(), m_flipMath.m_pointDownCurveLine.getX(), m_flipMath.m_pointDownCurveLine.getY());
            }

            m_flipMath.m_flipPath.lineTo(m_flipMath.m_pointPageFlipCorner.getX(), m_flipMath.m_pointPageFlipCorner.getY());
            m_flipMath.m_flipPath.lineTo(m_flipMath.m_pointUpCurveLine.getX(), m_flipMath.m_pointUpCurveLine.getY());
            // The upper curve uses the right-border crossing as control point, then the outline
            // returns to the bottom-right corner so the turned flap is closed.
            m_flipMath.m_flipPath.quadTo(m_flipMath.m_pointCrossVertical.getX(), m_flipMath.m_pointCrossVertical.getY(), m_flipMath.m_pointUpCurveBorder.getX(), m_flipMath.m_pointUpCurveBorder.getY());
            m_flipMath.m_flipPath.lineTo(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.bottom);
            m_flipMath.m_flipPath.close();
        }
    }

    @Override
    protected ShadowObject getFlipPageBackShadowObject() {
        ShadowObject shadowObject = new ShadowObject();
        shadowObject.drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, FlipMath.flipColors);
        shadowObject.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // set size
        Line lineVertical = new Line(m_flipMath.m_pointUpCurveCenter, m_flipMath.m_pointDownCurveCenter);
        // The gradient width is the bend point's distance from the line through both curve
        // centres, never less than BORDER_SHADOW_LEN.
        float distance = m_flipMath.getDistance(m_flipMath.m_pointDownCurveLine, lineVertical);
        distance = Math.max(BORDER_SHADOW_LEN, distance);

        // draw shadow
        float pageFlipCornerToCurveLineWidth = m_flipMath.getDistance(m_flipMath.m_pointDownCurveLine, m_flipMath.m_pointPageFlipCorner);
        // The pivot sits to the right of the flipped corner by that corner's distance to the lower
        // bend point.
        shadowObject.rotatePoint = new Point(m_flipMath.m_pointPageFlipCorner.getX() + pageFlipCornerToCurveLineWidth, m_flipMath.m_pointPageFlipCorner.getY());
        // Using the page diagonal as half-height keeps the rect covering the page whichever way it
        // is rotated.
        int maxHeight = (int) m_flipMath.getDistance(new Point(m_flipMath.m_rectPage.left, m_flipMath.m_rectPage.top), new Point(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.bottom));
        shadowObject.bounds = new Rect((int) (shadowObject.rotatePoint.getX() - BORDER_SHADOW_LEN + 0.5f),
                (int) (m_flipMath.m_pointPageFlipCorner.getY() - maxHeight - 0.5f),
                (int) (shadowObject.rotatePoint.getX() + distance + 0.5f) + 5,
                (int) (shadowObject.rotatePoint.getY() + maxHeight + 0.5f));
        shadowObject.drawable.setBounds(shadowObject.bounds);

        // Negated so the drawable turns back from the angle between the centre line and the
        // corner-to-right-crossing edge.
        shadowObject.angle = -getShadowRotation();

        return shadowObject;
    }

    @Override
    protected ShadowObject getStillPageShadowObject() {
        ShadowObject shadowObject = new ShadowObject();
        shadowObject.drawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, FlipMath.stillColors);
        shadowObject.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // set angle
        Line lineVertical = new Line(m_flipMath.m_pointUpCurveCenter, m_flipMath.m_pointDownCurveCenter);
        // Rotates the gradient to the centre line's slope; a vertical centre line (90 degrees)
        // gives no rotation.
        shadowObject.angle = 90.0f - Math.abs(lineVertical.getAngle());
        // The pivot is where the centre line meets the bottom edge.
        shadowObject.rotatePoint = new Point(lineVertical.getXbyY(m_flipMath.m_rectPage.bottom), m_flipMath.m_rectPage.bottom);

        // set bounds
        float horizontalDistance = m_flipMath.getDistance(m_flipMath.m_pointCrossHorizontalNear, lineVertical);
        int maxHeight = (int) m_flipMath.getDistance(new Point(m_flipMath.m_rectPage.left, m_flipMath.m_rectPage.top), new Point(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.bottom));
        Line lineParallel = lineVertical.getParallelLine(m_flipMath.m_pointUpCurveBorder);
        // The left extent is the larger of two lengths: the lower centre's distance to a parallel
        // through the upper border point plus BORDER_SHADOW_LEN, and the bottom crossing's
        // distance to the centre line.
        float leftDistance = Math.max(m_flipMath.getDistance(m_flipMath.m_pointDownCurveCenter, lineParallel) + BORDER_SHADOW_LEN, horizontalDistance);

        shadowObject.bounds = new Rect((int) (shadowObject.rotatePoint.getX() - leftDistance),
                (int) (shadowObject.rotatePoint.getY() - maxHeight + 0.5f),
                (int) (shadowObject.rotatePoint.getX() + horizontalDistance + BORDER_SHADOW_LEN + 0.5f),
                (int) (shadowObject.rotatePoint.getY() * 2 + 0.5f));
        shadowObject.drawable.setBounds(shadowObject.bounds);

        return shadowObject;
    }

    @Override
    protected ShadowObject getSideEdgeShadowObject() {
        ShadowObject shadowObject = new ShadowObject();
        shadowObject.drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, FlipMath.edgeColors);
        shadowObject.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // The gradient pivots at the flipped corner, turned perpendicular to the flap's edge from
        // that corner to the right-border crossing.
        shadowObject.rotatePoint = m_flipMath.m_pointPageFlipCorner;
        shadowObject.angle = new Line(m_flipMath.m_pointPageFlipCorner, m_flipMath.m_pointCrossVertical).getAngle() + 90;

        // The strip is BORDER_SHADOW_LEN wide, ending at the corner's x, and extends upward by
        // that edge's length.
        float height = m_flipMath.getDistance(m_flipMath.m_pointPageFlipCorner, m_flipMath.m_pointCrossVertical);
        shadowObject.bounds = new Rect((int) (m_flipMath.m_pointPageFlipCorner.getX() - BORDER_SHADOW_LEN + 0.5f),
                (int) (m_flipMath.m_pointPageFlipCorner.getY() - height + 0.5f),
                (int) (m_flipMath.m_pointPageFlipCorner.getX() + 0.5f),
                (int) (m_flipMath.m_pointPageFlipCorner.getY() + BORDER_SHADOW_LEN + 0.5f));
        shadowObject.drawable.setBounds(shadowObject.bounds);

        // Offsets a point from the flipped corner by the fixed length 35.35 at an angle taken from
        // the flap's bottom edge. It becomes the first vertex of the clip path.
        double angle = Math.PI / 4.0 - Math.atan2(m_flipMath.m_pointPageFlipCorner.getY() - m_flipMath.m_pointCrossHorizontalNear.getY(), m_flipMath.m_pointPageFlipCorner.getX() - m_flipMath.m_pointCrossHorizontalNear.getX());
        double cosAngle = Math.cos(angle);
        double sinAngle = Math.sin(angle);
        float x = (float) (m_flipMath.m_pointPageFlipCorner.getX() + 35.35 * cosAngle);
        float y = (float) (m_flipMath.m_pointPageFlipCorner.getY() - 35.35 * sinAngle);

        // The clip is a quadrilateral from that point along the flap's right-side edge to the
        // upper border point.
        shadowObject.path = new Path();
        shadowObject.path.moveTo(x, y);
        shadowObject.path.lineTo(m_flipMath.m_pointPageFlipCorner.getX(), m_flipMath.m_pointPageFlipCorner.getY());
        shadowObject.path.lineTo(m_flipMath.m_pointCrossVertical.getX(), m_flipMath.m_pointCrossVertical.getY());
        shadowObject.path.lineTo(m_flipMath.m_pointUpCurveBorder.getX(), m_flipMath.m_pointUpCurveBorder.getY());
        shadowObject.path.close();

        return shadowObject;
    }

    @Override
    public ShadowObject getEdgeShadowObject() {
        ShadowObject shadowObject = new ShadowObject();
        shadowObject.drawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, FlipMath.edgeColors);
        shadowObject.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        shadowObject.rotatePoint = m_flipMath.m_pointPageFlipCorner;
        // The same construction as the side-edge shadow, but turned half a turn and reversed in
        // colour order, for the flap's lower edge.
        shadowObject.angle = new Line(m_flipMath.m_pointPageFlipCorner, m_flipMath.m_pointCrossVertical).getAngle() + 180;

        float height = m_flipMath.getDistance(m_flipMath.m_pointPageFlipCorner, m_flipMath.m_pointCrossHorizontalNear);
        // The top works out to corner y minus the distance from the corner to the bottom crossing,
        // because the two BORDER_SHADOW_LEN terms cancel.
        shadowObject.bounds = new Rect((int) (m_flipMath.m_pointPageFlipCorner.getX() + 0.5f),
                (int) (m_flipMath.m_pointPageFlipCorner.getY() - (BORDER_SHADOW_LEN + height) + BORDER_SHADOW_LEN + 0.5f),
                (int) (m_flipMath.m_pointPageFlipCorner.getX() + BORDER_SHADOW_LEN + 0.5f),
                (int) (m_flipMath.m_pointPageFlipCorner.getY() + BORDER_SHADOW_LEN + 0.5f));
        shadowObject.drawable.setBounds(shadowObject.bounds);

        double angle = Math.PI / 4.0 - Math.atan2(m_flipMath.m_pointPageFlipCorner.getY() - m_flipMath.m_pointCrossHorizontalNear.getY(), m_flipMath.m_pointPageFlipCorner.getX() - m_flipMath.m_pointCrossHorizontalNear.getX());
        double cosAngle = Math.cos(angle);
        double sinAngle = Math.sin(angle);
        float x = (float) (m_flipMath.m_pointPageFlipCorner.getX() + 35.35 * cosAngle);
        float y = (float) (m_flipMath.m_pointPageFlipCorner.getY() - 35.35 * sinAngle);

        // The clip follows the flap's lower edge from the offset point through the corner and
        // bottom crossing to the lower border point.
        shadowObject.path = new Path();
        shadowObject.path.moveTo(x, y);
        shadowObject.path.lineTo(m_flipMath.m_pointPageFlipCorner.getX(), m_flipMath.m_pointPageFlipCorner.getY());
        shadowObject.path.lineTo(m_flipMath.m_pointCrossHorizontalNear.getX(), m_flipMath.m_pointCrossHorizontalNear.getY());
        shadowObject.path.lineTo(m_flipMath.m_pointDownCurveBorder.getX(), m_flipMath.m_pointDownCurveBorder.getY());
        shadowObject.path.close();

        return shadowObject;
    }

    @Override
    public float getBendRotation() {
        Line lineBottom = new Line(m_flipMath.m_pointPageFlipCorner, m_flipMath.m_pointCrossHorizontalNear);
        // Negative angles are shifted by half a turn, so -30 becomes 150 and the result is never
        // negative.
        float angle = lineBottom.getAngle();
        if (angle >= 0) {
            return angle;
        }

        return angle + 180;
    }

    @Override
    protected Point getFlipEndPoint() {
        // A completed turn ends one page width left of the left edge; otherwise the corner springs
        // back to the bottom-right corner. createPaths compares against the first of these x
        // values.
        if (m_flipMath.isFlip()) {
            return new Point(m_flipMath.m_rectPage.left - m_flipMath.m_rectPage.width(), m_flipMath.m_rectPage.bottom);
        } else {
            return new Point(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.bottom);
        }
    }

    @Override
    public Point getFlipPageBackPoint() {
        // The y is taken relative to the bottom edge, so a corner resting on the bottom gives 0.
        return new Point(m_flipMath.m_pointPageFlipCorner.getX(), m_flipMath.m_pointPageFlipCorner.getY() - m_flipMath.m_rectPage.bottom);
    }

    private float getShadowRotation() {
        Line line1 = new Line(m_flipMath.m_pointPageFlipCorner, m_flipMath.m_pointCrossVertical);
        Line line2 = new Line(m_flipMath.m_pointUpCurveCenter, m_flipMath.m_pointDownCurveCenter);
        // The angle between the curve-centre line and the flap's right-side edge drives the back
        // shadow's rotation.
        return line2.getIntersectionAngle(line1);
    }
}
