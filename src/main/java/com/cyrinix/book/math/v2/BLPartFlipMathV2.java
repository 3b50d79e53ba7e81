/*
 * Computes the page-curl geometry for a flip dragged from the bottom-left corner of the page
 * rectangle. It turns touch positions into a flip point, a moved corner, fold points on the bottom
 * and left edges, quadratic curve points, two Paths and four gradient shadows. All state lives on
 * the shared FlipMathV2 given to the constructor, and each calculate step reads fields the one
 * before it writes. So calculateFlipPoint, calculatePageFlipCornerPoint, calculatePagePoints,
 * calculateBendPoints and createPaths must run in that order. The shadow and rotation getters only
 * read those results, so the bend points must already be computed.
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

public class BLPartFlipMathV2 extends LPartFlipMathV2 {

    /**
     * Hands the shared FlipMathV2 to the superclass; every method here reads and overwrites its m_
     * fields instead of keeping state of its own.
     */
    public BLPartFlipMathV2(FlipMathV2 flipMath) {
        super(flipMath);
    }

    /**
     * 计算翻起点（self.__m_pointFlip)
     * 需要知道手指按下的点(self.__m_pointStartTouch)，
     * 手指当前触摸的点(self.__m_pointTouch)，
     * 底边上的一点(self.__m_pointEdgeKeep)
     */
    @Override
    protected void calculateFlipPoint() {
        // Drag direction from the start touch to the current touch; the fold is built from this
        // line.
        final Line lineTouch = new Line(m_flipMath.m_pointTouch, m_flipMath.m_pointStartTouch);

        // 记录下底边上的一点(self.__m_pointEdgeKeep)
        // 为了计算真正的切点，这里要考虑一下当touch点在y轴负方向(区域5)的情况 应该使其重合于角点
        m_flipMath.m_pointEdgeKeep = new Point(m_flipMath.m_rectPage.left, m_flipMath.m_pointStartTouch.getY());
        // Example: a start touch (0, 90) on the left edge keeps the point at (0, 90); otherwise
        // the touch line is extended to x = left and its y there is used.
        if (m_flipMath.m_pointStartTouch.getX() != m_flipMath.m_rectPage.left)
        { // 按下点不在左边线上时，取触摸线与左边线的交点
            m_flipMath.m_pointEdgeKeep.setY(lineTouch.getYbyX(m_flipMath.m_pointEdgeKeep.getX()));
        }

        // If the keep point is the bottom-left corner, the parallel line below would be the touch
        // line itself and the doubling would land back on the touch point, so the touch point is
        // taken directly.
        if (!MathUtils.isEqual(m_flipMath.m_pointEdgeKeep.getY(), m_flipMath.m_rectPage.bottom)) {
            // Perpendicular bisector of the segment from the touch point to the keep point; every
            // point on it is equally far from both.
            m_flipMath.m_lineTouchPerpendicular = lineTouch.getPerpendicularLine((m_flipMath.m_pointTouch.getX() + m_flipMath.m_pointEdgeKeep.getX()) / 2,
                    (m_flipMath.m_pointTouch.getY() + m_flipMath.m_pointEdgeKeep.getY()) / 2);
            // Same drag direction moved to pass through the bottom-left corner.
            m_flipMath.m_lineTouchParallel = lineTouch.getParallelLine(m_flipMath.m_rectPage.left, m_flipMath.m_rectPage.bottom);
            // 求出翻起点，即L1的中垂线与边所在直线的交点
            Point pointIntersection = m_flipMath.m_lineTouchPerpendicular.getIntersectionPoint(m_flipMath.m_lineTouchParallel);

            // 结合逻辑以及翻起点的几何意义不难得到下述求解
            float x = m_flipMath.m_rectPage.left + (pointIntersection.getX() - m_flipMath.m_rectPage.left) * 2;
            float y = m_flipMath.m_rectPage.bottom + (pointIntersection.getY() - m_flipMath.m_rectPage.bottom) * 2;

            // A flip point past the right edge is pulled back to x = right and kept on the
            // parallel line, so it still follows the drag direction.
            if (x > m_flipMath.m_rectPage.right) {
                x = m_flipMath.m_rectPage.right;
                y = m_flipMath.m_lineTouchParallel.getYbyX(x);
            }
            m_flipMath.m_pointFlip = new Point(x, y);
        } else {
            // 若点在底边，则令翻起点为touch点本身
            m_flipMath.m_pointFlip = new Point(m_flipMath.m_pointTouch);
        }
    }

    /**
     * 计算翻页角点（self.__m_pointPageFlipCorner)
     * 需要知道坐标系内翻页点(self.__m_pointFlip)
     */
    @Override
    protected void calculatePageFlipCornerPoint() {
        // Both coordinates pass through the inherited normalizers before the range limit below.
        float x = normalizeX(m_flipMath.m_pointFlip.getX());
        float y = normalizeY(m_flipMath.m_pointFlip.getY());

        // 角点不能超出以页宽为半径的范围
        float height = (float) Math.sqrt(m_flipMath.m_rectPage.width() * m_flipMath.m_rectPage.width() - x * x);
        y = Math.max(y, m_flipMath.m_rectPage.height() - height);

        m_flipMath.m_pointPageFlipCorner = new Point(x, y);
    }

    /**
     * 计算画页角点（self.__m_pointCrossHorizontalNear
     * 和self.__m_pointCrossVertical)
     * 需要知道翻页角点(self.__m_pointPageFlipCorner)
     */
    @Override
    protected void calculatePagePoints() {
        // 求出直线PC和直线AB的交点（这个点在经常就是中点）
        m_flipMath.m_lineCorner = new Line(new Point(m_flipMath.m_rectPage.left, m_flipMath.m_rectPage.bottom), m_flipMath.m_pointPageFlipCorner);
        // The fold is the perpendicular bisector of the segment from the bottom-left corner to the
        // moved corner: every point on it is equally far from where the corner was and where it is
        // now.
        m_flipMath.m_linePerpendicular = m_flipMath.m_lineCorner.getPerpendicularLine(new Point((m_flipMath.m_rectPage.left + m_flipMath.m_pointPageFlipCorner.getX()) / 2,
                (m_flipMath.m_rectPage.bottom + m_flipMath.m_pointPageFlipCorner.getY()) / 2));
        // 求出交点H
        m_flipMath.m_pointCrossHorizontalNear = new Point(Math.min(m_flipMath.m_rectPage.right, m_flipMath.m_linePerpendicular.getXbyY(m_flipMath.m_rectPage.bottom)),
                m_flipMath.m_rectPage.bottom);
        // 求出交点G
        m_flipMath.m_pointCrossVertical = new Point(m_flipMath.m_rectPage.left, m_flipMath.m_linePerpendicular.getYbyX(m_flipMath.m_rectPage.left));
    }

    /**
     * 计算贝赛尔曲线上的特点点（依赖画页的边点)
     * Down:底边，Up:左边
     * Line:翻页线交线
     * Border:边线顶点
     * Center:翻页线的中点
     */
    @Override
    protected void calculateBendPoints() {
        // 翻页线交点
        m_flipMath.m_pointDownCurveLine = new Point((m_flipMath.m_pointPageFlipCorner.getX() + m_flipMath.m_pointCrossHorizontalNear.getX()) / 2,
                (m_flipMath.m_pointPageFlipCorner.getY() + m_flipMath.m_pointCrossHorizontalNear.getY()) / 2);
        // Both Line points are midpoints between the moved corner and a fold point, so the line
        // through them runs parallel to the fold, halfway toward the corner.
        m_flipMath.m_pointUpCurveLine = new Point((m_flipMath.m_pointPageFlipCorner.getX() + m_flipMath.m_pointCrossVertical.getX()) / 2,
                (m_flipMath.m_pointPageFlipCorner.getY() + m_flipMath.m_pointCrossVertical.getY()) / 2);

        // 两个翻页线交点所在的直线
        m_flipMath.m_lineCurveLinePoints = new Line(m_flipMath.m_pointUpCurveLine, m_flipMath.m_pointDownCurveLine);

        // 底边顶点
        float downBorderX = m_flipMath.m_lineCurveLinePoints.getXbyY(m_flipMath.m_rectPage.bottom);
        // When that halfway line meets the bottom past the right edge, the border point is capped.
        // The down Line point then moves to where the parallel through the bottom-right corner
        // crosses the corner-to-H edge, so the bottom curve still ends on the page.
        if (downBorderX > m_flipMath.m_rectPage.right) {

            downBorderX = m_flipMath.m_rectPage.right;
            // 底边顶点超出页面时，重新计算底边翻页线交点
            m_flipMath.m_pointDownCurveLine = m_flipMath.m_lineCurveLinePoints.getParallelLine(new Point(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.bottom))
                    .getIntersectionPoint(new Line(m_flipMath.m_pointPageFlipCorner, m_flipMath.m_pointCrossHorizontalNear));

        }
        m_flipMath.m_pointDownCurveBorder = new Point(downBorderX, m_flipMath.m_rectPage.bottom);
        // The up border point is where the halfway line meets the left edge.
        m_flipMath.m_pointUpCurveBorder = new Point(m_flipMath.m_rectPage.left, m_flipMath.m_lineCurveLinePoints.getYbyX(m_flipMath.m_rectPage.left));

        // 底边与竖直边的中点
        m_flipMath.m_pointDownCurveCenter = new Point(((m_flipMath.m_pointDownCurveLine.getX() + m_flipMath.m_pointDownCurveBorder.getX()) / 2 + m_flipMath.m_pointCrossHorizontalNear.getX()) / 2,
                ((m_flipMath.m_pointDownCurveLine.getY() + m_flipMath.m_pointDownCurveBorder.getY()) / 2 + m_flipMath.m_pointCrossHorizontalNear.getY()) / 2);
        // Like the down center, each center is a quarter of the Border point, a quarter of the
        // Line point and half of the fold point. That is the middle (t = 0.5) of the quadratic
        // curve createPaths draws from Border through control H or G to Line. Example: Border (0,
        // 0), H (4, 0) and Line (4, 4) give ((2 + 4) / 2, (2 + 0) / 2) = (3, 1).
        m_flipMath.m_pointUpCurveCenter = new Point(((m_flipMath.m_pointUpCurveLine.getX() + m_flipMath.m_pointUpCurveBorder.getX()) / 2 + m_flipMath.m_pointCrossVertical.getX()) / 2,
                ((m_flipMath.m_pointUpCurveLine.getY() + m_flipMath.m_pointUpCurveBorder.getY()) / 2 + m_flipMath.m_pointCrossVertical.getY()) / 2);
    }

    /**
     * 创建Path
     */
    @Override
    protected void createPaths() {

        // 静止部分
        m_flipMath.m_stillPath = new Path();
        // The still outline starts at the bottom-left corner, runs along the bottom to the border
        // point, crosses the curve middles to the left-edge border point, then closes back down
        // the left edge.
        m_flipMath.m_stillPath.moveTo(m_flipMath.m_rectPage.left, m_flipMath.m_rectPage.bottom);

        m_flipMath.m_stillPath.lineTo(m_flipMath.m_pointDownCurveBorder.getX(), m_flipMath.m_pointDownCurveBorder.getY());
        // 底边是否翻过去了
        if (!m_flipMath.m_pointDownCurveBorder.equals(m_flipMath.m_pointDownCurveCenter)) {
            // The down center is added only when equals reports it differs from the border point,
            // so no vertex repeats.
            m_flipMath.m_stillPath.lineTo(m_flipMath.m_pointDownCurveCenter.getX(), m_flipMath.m_pointDownCurveCenter.getY());
        }
        m_flipMath.m_stillPath.lineTo(m_flipMath.m_pointUpCurveCenter.getX(), m_flipMath.m_pointUpCurveCenter.getY());
        m_flipMath.m_stillPath.lineTo(m_flipMath.m_pointUpCurveBorder.getX(), m_flipMath.m_pointUpCurveBorder.getY());
        m_flipMath.m_stillPath.close();

        // The flipped outline runs through the bottom curve via control H to the down Line point,
        // straight to the moved corner and on to the up Line point. It then follows the curve via
        // control G to the left-edge border point and returns to the bottom-left corner.
        m_flipMath.m_flipPath = new Path();
        //底角到底边顶点（也可能是底边中点）
        m_flipMath.m_flipPath.moveTo(m_flipMath.m_pointDownCurveBorder.getX(), m_flipMath.m_pointDownCurveBorder.getY());
        // 底边是否翻过去了
        if (!m_flipMath.m_pointDownCurveBorder.equals(m_flipMath.m_pointCrossHorizontalNear)) {
            // Border point and H can both end up at the right edge through their caps; when equals
            // reports them the same, the bottom curve is left out and the outline goes straight to
            // the moved corner.
            m_flipMath.m_flipPath.quadTo(m_flipMath.m_pointCrossHorizontalNear.getX(),
                    m_flipMath.m_pointCrossHorizontalNear.getY(), m_flipMath.m_pointDownCurveLine.getX(),
                    m_flipMath.m_pointDownCurveLine.getY());
        }
        m_flipMath.m_flipPath.lineTo(m_flipMath.m_pointPageFlipCorner.getX(), m_flipMath.m_pointPageFlipCorner.getY());
        m_flipMath.m_flipPath.lineTo(m_flipMath.m_pointUpCurveLine.getX(), m_flipMath.m_pointUpCurveLine.getY());
        m_flipMath.m_flipPath.quadTo(m_flipMath.m_pointCrossVertical.getX(),
                m_flipMath.m_pointCrossVertical.getY(), m_flipMath.m_pointUpCurveBorder.getX(),
                m_flipMath.m_pointUpCurveBorder.getY());
        m_flipMath.m_flipPath.lineTo(m_flipMath.m_rectPage.left, m_flipMath.m_rectPage.bottom);
        m_flipMath.m_flipPath.close();
    }

    /**
     * 页面背面阴影
     */
    @Override
    protected ShadowObject getFlipPageBackShadowObject() {
        ShadowObject shadowObject = new ShadowObject();
        shadowObject.drawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, FlipMath.flipColors);
        shadowObject.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // 求高度
        Line lineCurve = new Line(m_flipMath.m_pointUpCurveCenter, m_flipMath.m_pointDownCurveCenter);
        // Strip thickness is the distance from the down Line point to the line through both curve
        // centers, never below 20.
        float boundsHeight = m_flipMath.getDistance(m_flipMath.m_pointDownCurveLine, lineCurve);
        boundsHeight = Math.max(20, boundsHeight);

        // 旋转点
        float pageFlipCornerToCurveLineWidth = m_flipMath.getDistance(m_flipMath.m_pointDownCurveLine, m_flipMath.m_pointPageFlipCorner);
        // The pivot sits left of the moved corner by the corner-to-down-Line distance, at the same
        // y.
        shadowObject.rotatePoint = new Point(m_flipMath.m_pointPageFlipCorner.getX() - pageFlipCornerToCurveLineWidth, m_flipMath.m_pointPageFlipCorner.getY());

        // With boundsWidth = 20 - h, the right side lands at pivot x + 20 - h + 5 while the left
        // is at x - h, so the strip stays about 25 wide whatever h is. Example: h 30 and x 100
        // give left 70 and right 95.
        float boundsWidth = 20 - boundsHeight;
        // Page diagonal: the strip reaches this far above and below its anchor. Adding 0.5 before
        // each int cast rounds non-negative values to nearest.
        int maxHeight = (int) m_flipMath.getDistance(new Point(m_flipMath.m_rectPage.left, m_flipMath.m_rectPage.top),
                new Point(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.bottom));
        shadowObject.bounds = new Rect((int) (shadowObject.rotatePoint.getX() - boundsHeight + 0.5f),
                (int) (m_flipMath.m_pointPageFlipCorner.getY() - maxHeight + 0.5f),
                (int) (shadowObject.rotatePoint.getX() + boundsWidth + 0.5f) + 5,
                (int) (shadowObject.rotatePoint.getY() + maxHeight + 0.5f));
        shadowObject.drawable.setBounds(shadowObject.bounds);

        shadowObject.angle = getShadowRotation();
        return shadowObject;
    }

    @Override
    public ShadowObject getStillPageShadowObject() {
        ShadowObject object = new ShadowObject();
        object.drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, FlipMath.stillColors);
        object.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // 计算角度
        Line lineCurve = new Line(m_flipMath.m_pointUpCurveCenter, m_flipMath.m_pointDownCurveCenter);
        object.angle = Math.abs(lineCurve.getAngle()) - 90;

        // The center line is moved parallel so it passes through the up border point on the left
        // edge, and the shadow is measured from it.
        lineCurve = lineCurve.getParallelLine(m_flipMath.m_pointUpCurveBorder);
        float height = m_flipMath.getDistance(m_flipMath.m_pointCrossHorizontalNear, lineCurve);
        // Thickness is the larger of the H distance and the down-center distance plus 20, so it
        // always reaches 20 past the curve middle.
        height = Math.max(m_flipMath.getDistance(m_flipMath.m_pointDownCurveCenter, lineCurve) + 20, height);
        // The pivot is where the moved line crosses the bottom; the strip's right side sits on it
        // and extends height to the left.
        object.rotatePoint = new Point(lineCurve.getXbyY(m_flipMath.m_rectPage.bottom), m_flipMath.m_rectPage.bottom);

        int maxHeight = (int) m_flipMath.getDistance(new Point(m_flipMath.m_rectPage.left, m_flipMath.m_rectPage.top),
                new Point(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.bottom));

        object.bounds = new Rect((int) (object.rotatePoint.getX() - height),
                (int) (object.rotatePoint.getY() - maxHeight + 0.5f),
                (int) (object.rotatePoint.getX() + 0.5f),
                (int) (object.rotatePoint.getY() + maxHeight + 0.5f));


        object.drawable.setBounds(object.bounds);

        return object;
    }

    @Override
    public ShadowObject getSideEdgeShadowObject() {
        ShadowObject object = new ShadowObject();
        object.drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, FlipMath.stillColors);
        object.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // Pivots on the moved corner and follows the corner-to-G edge of the flipped page; its
        // length is that edge's length.
        object.rotatePoint = m_flipMath.m_pointPageFlipCorner;
        Line lineEdge = new Line(m_flipMath.m_pointPageFlipCorner, m_flipMath.m_pointCrossVertical);
        object.angle = lineEdge.getAngle() - 90;
        float height = m_flipMath.getDistance(m_flipMath.m_pointPageFlipCorner, m_flipMath.m_pointCrossVertical);
        // The top reduces to corner y - height because + BORDER_SHADOW_LEN and - BORDER_SHADOW_LEN
        // cancel. The strip is BORDER_SHADOW_LEN wide to the right of the corner and runs
        // BORDER_SHADOW_LEN below it.
        object.bounds = new Rect((int) (m_flipMath.m_pointPageFlipCorner.getX() + 0.5f),
                (int) (m_flipMath.m_pointPageFlipCorner.getY() - (height + BORDER_SHADOW_LEN) + BORDER_SHADOW_LEN + 0.5f),
                (int) (m_flipMath.m_pointPageFlipCorner.getX() + BORDER_SHADOW_LEN + 0.5f),
                (int) (m_flipMath.m_pointPageFlipCorner.getY() + BORDER_SHADOW_LEN + 0.5f));
        object.drawable.setBounds(object.bounds);
        return object;
    }

    @Override
    public ShadowObject getEdgeShadowObject() {
        ShadowObject object = new ShadowObject();
        object.drawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, FlipMath.stillColors);
        object.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // Same strip on the left of the corner, turned by the corner-to-G angle minus 180, with
        // its length taken from the corner-to-H edge.
        object.rotatePoint = m_flipMath.m_pointPageFlipCorner;
        Line lineEdge = new Line(m_flipMath.m_pointPageFlipCorner, m_flipMath.m_pointCrossVertical);
        object.angle = lineEdge.getAngle() - 180;
        float height = m_flipMath.getDistance(m_flipMath.m_pointPageFlipCorner, m_flipMath.m_pointCrossHorizontalNear);
        // The top again reduces to corner y - height.
        object.bounds = new Rect((int) (m_flipMath.m_pointPageFlipCorner.getX() - BORDER_SHADOW_LEN + 0.5f),
                (int) (m_flipMath.m_pointPageFlipCorner.getY() - (height + BORDER_SHADOW_LEN) + BORDER_SHADOW_LEN + 0.5f),
                (int) (m_flipMath.m_pointPageFlipCorner.getX() + 0.5f),
                (int) (m_flipMath.m_pointPageFlipCorner.getY() + BORDER_SHADOW_LEN + 0.5f));
        object.drawable.setBounds(object.bounds);
        return object;
    }

    @Override
    public float getBendRotation() {
        Line bendLine = new Line(m_flipMath.m_pointPageFlipCorner, m_flipMath.m_pointCrossHorizontalNear);
        float angle = bendLine.getAngle();
        // Non-negative angles are shifted down by 180, so 30 becomes -150 while -40 stays as it
        // is.
        if (angle >= 0)
            angle -= 180;
        return angle;
    }

    @Override
    protected Point getFlipEndPoint() {
        Point pointEnd;
        // A completed flip carries the bottom-left corner two page widths to the right, so left 0
        // and width 300 give (600, bottom). Otherwise the corner returns to the bottom-left.
        if (m_flipMath.isFlip())
            pointEnd = new Point(m_flipMath.m_rectPage.left + m_flipMath.m_rectPage.width() * 2, m_flipMath.m_rectPage.bottom);
        else
            pointEnd = new Point(m_flipMath.m_rectPage.left, m_flipMath.m_rectPage.bottom);

        return pointEnd;
    }

    /**
     * 得到随着实际页面大小改变的，整个背面翻转页面的偏移
     *
     * @return 页面偏移量
     */
    @Override
    public Point getFlipPageBackPoint() {
        // Offset of the moved corner from the page's bottom-right corner: corner (250, 380) with
        // right 300 and bottom 400 gives (-50, -20).
        return new Point(m_flipMath.m_pointPageFlipCorner.getX() - m_flipMath.m_rectPage.right,
                m_flipMath.m_pointPageFlipCorner.getY() - m_flipMath.m_rectPage.bottom);
    }

    /**
     * 得到阴影角度，即曲线角度
     */
    private float getShadowRotation() {
        // Angle between the corner-to-G edge of the flipped page and the line through the two
        // curve middles.
        Line lineCurve = new Line(m_flipMath.m_pointUpCurveCenter, m_flipMath.m_pointDownCurveCenter);
        Line pathLine = new Line(m_flipMath.m_pointPageFlipCorner, m_flipMath.m_pointCrossVertical);
        return pathLine.getIntersectionAngle(lineCurve);
    }
}
