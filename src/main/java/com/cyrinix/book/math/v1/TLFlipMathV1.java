package com.cyrinix.book.math.v1;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import com.cyrinix.book.math.FlipMath;
import com.cyrinix.book.math.Line;
import com.cyrinix.book.math.Point;
import com.cyrinix.book.util.ShadowObject;

public class TLFlipMathV1 extends CornerFlipMathV1 {

  public TLFlipMathV1(FlipMathV1 flipMathV1) {
    super(flipMathV1);
  }

  @Override
  protected boolean isFlip(float x, float y) {
    // The page counts as turned once the drag reaches one pixel short of the flip point's X, or
    // comes within 50 pixels of the right edge.
    return((x + SHIFT_THRESHOLD) >= m_flipMath.m_pointFlip.getX() || (x > m_flipMath.m_rectPage.right - FLIP_BORDER_LEN));
  }

  @Override
  protected void calculatePageFlipCornerPoint() {
    // Finding corner point of the page
    m_flipMath.m_pointPageFlipCorner = new Point(Math.max(1, m_flipMath.m_pointFlip.getX()), Math.max(1, m_flipMath.m_pointFlip.getY()));

    // Each pass lowers the corner's Y by one and rebuilds the limit line, so the loop always ends
    // once Y reaches 1. Both coordinates start clamped to at least 1.
    while (m_flipMath.m_pointPageFlipCorner.getY() > 1) {
      // Line from the top-left corner of the page to the flip corner
      Line lineCorner = new Line(new Point(m_flipMath.m_rectPage.left,
              m_flipMath.m_rectPage.top), m_flipMath.m_pointPageFlipCorner);

      // Find the point three quarters of the way from the related corner
      // of the page to the flip corner
      float middleX = (m_flipMath.m_rectPage.left + 3 * m_flipMath.m_pointPageFlipCorner
              .getX()) / 4;
      // This is the point three quarters of the way along the corner line. With left=0, top=0 and
      // the corner at (400,200), it is (300,150).
      float middleY = (m_flipMath.m_rectPage.top + 3 * m_flipMath.m_pointPageFlipCorner
              .getY()) / 4;

      m_flipMath.m_lineLimitPerpendicular = lineCorner
              .getPerpendicularLine(middleX, middleY);

      // Check if the perpendicular is crossing the right edge of the
      // page
      // if not then we got correct corner of page. If yes then reduce
      // the corner point and try again
      float rightCrossX = m_flipMath.m_lineLimitPerpendicular
              .getXbyY(m_flipMath.m_rectPage.top);

      // If the limit line meets the top edge at or beyond the right edge, the folded corner would
      // leave the page, so the corner is moved up one pixel and tested again.
      if (rightCrossX >= m_flipMath.m_rectPage.right) {
        m_flipMath.m_pointPageFlipCorner.stepY(-SHIFT_THRESHOLD);
      } else {
        break;
      }
    }
  }

  /**
   * The fold line is the perpendicular bisector of the segment from the top-left corner to the
   * flip corner. Reflecting across it carries that corner onto the flip corner.
   */
  @Override
  protected void calculatePagePoints() {
    // Line from the top-left corner of the page to the flip corner
    m_flipMath.m_lineCorner = new Line(new Point(m_flipMath.m_rectPage.left, m_flipMath.m_rectPage.top),
      m_flipMath.m_pointPageFlipCorner);

    // Find the perpendicular bisector of corner line
    m_flipMath.m_linePerpendicular = m_flipMath.m_lineCorner
      .getPerpendicularLine(new Point(
        (m_flipMath.m_rectPage.left + m_flipMath.m_pointPageFlipCorner.getX()) / 2,
        (m_flipMath.m_rectPage.top + m_flipMath.m_pointPageFlipCorner.getY()) / 2));

    // Find perpendicular crossing points with top/left/bottome edge of
    // the page.
    m_flipMath.m_pointCrossHorizontalNear = new Point(
      m_flipMath.m_linePerpendicular.getXbyY(m_flipMath.m_rectPage.top),
      m_flipMath.m_rectPage.top);
    m_flipMath.m_pointCrossVertical = new Point(m_flipMath.m_rectPage.left,
      m_flipMath.m_linePerpendicular.getYbyX(m_flipMath.m_rectPage.left));
    // The fold line leaves through the bottom edge rather than the left edge. The bottom-left
    // corner then also folds over and must be mirrored.
    if (m_flipMath.m_pointCrossVertical.getY() > m_flipMath.m_rectPage.bottom) {
      // If vertical crossing point is crossing the bottom edge of page
      m_flipMath.m_pointCrossHorizontalFar = new Point(
        m_flipMath.m_linePerpendicular
          .getXbyY(m_flipMath.m_rectPage.bottom),
        m_flipMath.m_rectPage.bottom);
      m_flipMath.m_lineParallel = m_flipMath.m_lineCorner
        .getParallelLine(new Point(m_flipMath.m_rectPage.left,
          m_flipMath.m_rectPage.bottom));
      m_flipMath.m_pointIntersection = m_flipMath.m_lineParallel
        .getIntersectionPoint(m_flipMath.m_linePerpendicular);
      // This reflects the bottom-left corner across the fold line. The intersection point is the
      // foot of the perpendicular from that corner, so the reflection lies at twice the offset.
      m_flipMath.m_pointPageFreeCorner = new Point(m_flipMath.m_rectPage.left
        - 2 * (m_flipMath.m_rectPage.left - m_flipMath.m_pointIntersection.getX()),
        m_flipMath.m_rectPage.bottom
          - 2 * (m_flipMath.m_rectPage.bottom - m_flipMath.m_pointIntersection
            .getY()));
      m_flipMath.m_linePageEdge = new Line(m_flipMath.m_pointPageFlipCorner,
        m_flipMath.m_pointPageFreeCorner);
      // The mirrored edge is cut off at the bottom line, so drawing stays within the page height.
      m_flipMath.m_pointPageFreeDrawCorner = new Point(m_flipMath.m_linePageEdge
        .getXbyY(m_flipMath.m_rectPage.bottom),
        m_flipMath.m_rectPage.bottom);
      // check if flip corner is at right edge of the page or not
      {
        float rightEdge = m_flipMath.m_rectPage.right;
        // The two vertices are null unless the flip corner is at or beyond the right edge.
        // createPaths checks both for null before using them.
        if (m_flipMath.m_pointPageFlipCorner.getX() < rightEdge) {
          m_flipMath.m_pointDownVertexUp = null;
          m_flipMath.m_pointDownVertexDown = null;
        } else {
          Line line1 = new Line(m_flipMath.m_pointPageFlipCorner,
            m_flipMath.m_pointPageFreeDrawCorner);
          float yValue = line1.getYbyX(rightEdge);
          m_flipMath.m_pointDownVertexUp = new Point(rightEdge, yValue);
          Line line2 = new Line(m_flipMath.m_pointPageFlipCorner,
            m_flipMath.m_pointCrossHorizontalNear);
          yValue = line2.getYbyX(rightEdge);
          m_flipMath.m_pointDownVertexDown = new Point(rightEdge, yValue);
        }
      }
    } else {
      // When the fold crosses the left edge, the far crossing, the free corner and the draw corner
      // all coincide with the vertical crossing point.
      m_flipMath.m_pointCrossHorizontalFar = new Point(
        new Point(m_flipMath.m_pointCrossVertical));
      m_flipMath.m_pointPageFreeCorner = new Point(m_flipMath.m_pointCrossVertical);
      m_flipMath.m_pointPageFreeDrawCorner = new Point(
        m_flipMath.m_pointCrossVertical);
      m_flipMath.m_pointDownVertexUp = null;
      m_flipMath.m_pointDownVertexDown = null;
    }
  }

  @Override
  protected void calculateBendPoints() {
    // Finding down curve line center point
    m_flipMath.m_pointDownCurveLine = new Point(
      (m_flipMath.m_pointPageFlipCorner.getX() + m_flipMath.m_pointCrossHorizontalNear
        .getX()) / 2,
      (m_flipMath.m_pointPageFlipCorner.getY() + m_flipMath.m_pointCrossHorizontalNear
        .getY()) / 2);
    // Finding up curve line center point
    Point upCurveLinePoint;
    // On this branch the upper bend point comes from the flip corner and the draw corner. On the
    // other branch it comes from the draw corner and the vertical crossing.
    if (!m_flipMath.isSideEdgeLinear()) {
      upCurveLinePoint = new Point(
        (m_flipMath.m_pointPageFlipCorner.getX() + m_flipMath.m_pointPageFreeDrawCorner
          .getX()) / 2,
        (m_flipMath.m_pointPageFlipCorner.getY() + m_flipMath.m_pointPageFreeDrawCorner
          .getY()) / 2);
    } else {
      upCurveLinePoint = new Point(
        (m_flipMath.m_pointPageFreeDrawCorner.getX() + m_flipMath.m_pointCrossVertical
          .getX()) / 2,
        (m_flipMath.m_pointPageFreeDrawCorner.getY() + m_flipMath.m_pointCrossVertical
          .getY()) / 2);
    }

    // Calculating the line between two centers for points of bend
    // Far points of bend
    m_flipMath.m_lineCurveLinePoints = new Line(upCurveLinePoint,
      m_flipMath.m_pointDownCurveLine);

    // Finding up curve line center point
    {
      // If the side edge is linear, the upper bend point is moved along the bend line onto the
      // bottom edge, so it stays on the page border.
      if (m_flipMath.isSideEdgeLinear()) {
        // Calculating up curve line location based on its relation with
        // bottom of page
        float bottomY = m_flipMath.m_rectPage.bottom;
        float upPointX = m_flipMath.m_lineCurveLinePoints
          .getXbyY(bottomY);
        upCurveLinePoint = new Point(upPointX, bottomY);
      }
      m_flipMath.m_pointUpCurveLine = upCurveLinePoint;
    }
    // Calculating curve line frame borders based on its center points
    // The end location of the curve line on top edge of the page
    m_flipMath.m_pointDownCurveBorder = new Point(
      m_flipMath.m_lineCurveLinePoints.getXbyY(m_flipMath.m_rectPage.top),
      m_flipMath.m_rectPage.top);
    // Finding down curve center point
    m_flipMath.m_pointDownCurveCenter = new Point(
      ((m_flipMath.m_pointDownCurveLine.getX() + m_flipMath.m_pointDownCurveBorder
        .getX()) / 2 + m_flipMath.m_pointCrossHorizontalNear.getX()) / 2,
      ((m_flipMath.m_pointDownCurveLine.getY() + m_flipMath.m_pointDownCurveBorder
        .getY()) / 2 + m_flipMath.m_pointCrossHorizontalNear.getY()) / 2);
    // The end location of the curve line on left edge of the page
    if (!m_flipMath.isSideEdgeLinear())
    {
      {
        // The bend line's Y at the left edge is capped at the bottom, so the border point never
        // falls below the page.
        m_flipMath.m_pointUpCurveBorder = new Point(m_flipMath.m_rectPage.left,
          Math.min(m_flipMath.m_rectPage.bottom, m_flipMath.m_lineCurveLinePoints.getYbyX(m_flipMath.m_rectPage.left)));
      }
      m_flipMath.m_pointUpCurveCenter = new Point(
        ((m_flipMath.m_pointUpCurveLine.getX() + m_flipMath.m_pointUpCurveBorder.getX()) / 2 + m_flipMath.m_pointCrossHorizontalFar
          .getX()) / 2,
        ((m_flipMath.m_pointUpCurveLine.getY() + m_flipMath.m_pointUpCurveBorder.getY()) / 2 + m_flipMath.m_pointCrossHorizontalFar
          .getY()) / 2);
    }
    else
    {
      m_flipMath.m_pointUpCurveBorder = new Point(m_flipMath.m_rectPage.left,
        m_flipMath.m_rectPage.bottom);
      m_flipMath.m_pointUpCurveCenter = new Point((m_flipMath.m_pointUpCurveLine.getX() + m_flipMath.m_pointCrossHorizontalFar
              .getX()) / 2,
        m_flipMath.m_rectPage.bottom);

    }
  }

  /**
   * The still path is the unturned part of the page, bounded by the bend curve. The flip path is
   * the bent region drawn from the same bend points. Both depend on calculatePagePoints and
   * calculateBendPoints having run first.
   */
  @Override
  protected void createPaths() {
    m_flipMath.m_stillPath = new Path();
    m_flipMath.m_stillPath.moveTo(m_flipMath.m_rectPage.left, m_flipMath.m_rectPage.top);
    m_flipMath.m_stillPath.lineTo(m_flipMath.m_pointDownCurveBorder.getX(), m_flipMath.m_pointDownCurveBorder
      .getY());
    m_flipMath.m_stillPath.lineTo(m_flipMath.m_pointDownCurveCenter.getX(), m_flipMath.m_pointDownCurveCenter.getY());
    m_flipMath.m_stillPath.lineTo(m_flipMath.m_pointUpCurveCenter.getX(), m_flipMath.m_pointUpCurveCenter.getY());
    m_flipMath.m_stillPath.lineTo(m_flipMath.m_pointUpCurveBorder.getX(), m_flipMath.m_pointUpCurveBorder.getY());
    m_flipMath.m_stillPath.lineTo(m_flipMath.m_rectPage.left, m_flipMath.m_rectPage.bottom);
    m_flipMath.m_stillPath.close();

    m_flipMath.m_flipPath = new Path();
    m_flipMath.m_flipPath.moveTo(m_flipMath.m_pointDownCurveBorder.getX(), m_flipMath.m_pointDownCurveBorder
      .getY());
    m_flipMath.m_flipPath.quadTo(m_flipMath.m_pointCrossHorizontalNear.getX(), m_flipMath.m_pointCrossHorizontalNear
      .getY(), m_flipMath.m_pointDownCurveLine.getX(), m_flipMath.m_pointDownCurveLine.getY());
    // When the corner is clipped at the right edge, the two clipped vertices replace the single
    // flip corner, so the outline stays within the right border.
    if (m_flipMath.m_pointDownVertexUp != null && m_flipMath.m_pointDownVertexDown != null) {
      m_flipMath.m_flipPath.lineTo(m_flipMath.m_pointDownVertexDown.getX(), m_flipMath.m_pointDownVertexDown
        .getY());
      m_flipMath.m_flipPath.lineTo(m_flipMath.m_pointDownVertexUp.getX(), m_flipMath.m_pointDownVertexUp.getY());
    } else {
      m_flipMath.m_flipPath.lineTo(m_flipMath.m_pointPageFlipCorner.getX(), m_flipMath.m_pointPageFlipCorner
        .getY());
    }
    // A curved side ends in a quad curve through the far crossing. A linear side runs straight to
    // the draw corner and then the bottom-left corner.
    if (!m_flipMath.isSideEdgeLinear())
    {
      m_flipMath.m_flipPath.lineTo(m_flipMath.m_pointUpCurveLine.getX(), m_flipMath.m_pointUpCurveLine.getY());
      m_flipMath.m_flipPath.quadTo(m_flipMath.m_pointCrossHorizontalFar.getX(), m_flipMath.m_pointCrossHorizontalFar
        .getY(), m_flipMath.m_pointUpCurveBorder.getX(), m_flipMath.m_pointUpCurveBorder.getY());
    }
    else
    {
      m_flipMath.m_flipPath.lineTo(m_flipMath.m_pointPageFreeDrawCorner.getX(), m_flipMath.m_pointPageFreeDrawCorner
        .getY());
      m_flipMath.m_flipPath.lineTo(m_flipMath.m_rectPage.left, m_flipMath.m_rectPage.bottom);
    }
    m_flipMath.m_flipPath.lineTo(m_flipMath.m_rectPage.left, m_flipMath.m_rectPage.top);
    m_flipMath.m_flipPath.close();
  }

  @Override
  public ShadowObject getFlipPageBackShadowObject() {
    ShadowObject shadowObject = new ShadowObject();
    // creating gradient drawable for flip page shadow
    shadowObject.drawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, FlipMath.flipColors);
    shadowObject.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

    // Calculating the size of the shadow
    float distH = m_flipMath.getDistance(Math.abs(m_flipMath.m_pointPageFlipCorner.getX() - m_flipMath.m_pointCrossHorizontalNear
      .getX()), Math.abs(m_flipMath.m_pointPageFlipCorner.getY() - m_flipMath.m_pointCrossHorizontalNear.getY()));
    shadowObject.rotatePoint = new Point(m_flipMath.m_pointPageFlipCorner.getX() - distH, m_flipMath.m_pointPageFlipCorner.getY());
    // The shadow is 20% of the right edge's coordinate wide, rounded to nearest; right=500 gives
    // 100. The bounds also add a further 50 pixels.
    int shadowSize = (int) (m_flipMath.m_rectPage.right * SHADOW_WIDTH_PERCENT / 100f + 0.5f);
    // The shadow is made twice the page diagonal tall, so it still covers the page when rotated.
    int diagonal = (int) m_flipMath.getDistance(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.bottom);

    // creating bounds of the shadow and applying to drawable
    shadowObject.bounds = new Rect((int) (shadowObject.rotatePoint.getX() + 0.5f),
      (int) (m_flipMath.m_pointPageFlipCorner.getY() + 0.5f), (int) (shadowObject.rotatePoint.getX() + shadowSize + 0.5f) + 50,
      (int) (shadowObject.rotatePoint.getY() + 2 * diagonal + 0.5f));

    shadowObject.drawable.setBounds(shadowObject.bounds);

    // The back shadow is rotated opposite to the corner line's angle, while the still-page shadow
    // uses the angle unchanged.
    shadowObject.angle = -getShadowRotation();
    return shadowObject;
  }

  @Override
  public ShadowObject getStillPageShadowObject() {
    ShadowObject shadowObject = new ShadowObject();
    // creating shadow of the still page. This shadow will be created for a
    // line from down curve border point to up curve border point
    shadowObject.drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, FlipMath.stillColors);
    shadowObject.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    Line lineCurve = new Line(m_flipMath.m_pointDownCurveBorder, m_flipMath.m_pointUpCurveBorder);
    // shadowX is where the bend border line meets the top edge. It serves as the right edge of the
    // bounds and as the pivot X.
    float shadowX = lineCurve.getXbyY(m_flipMath.m_rectPage.top);
    int height = (int) m_flipMath.getDistance(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.bottom);
    shadowObject.bounds = new Rect((int) (m_flipMath.m_pointCrossHorizontalNear.getX() + 0.5f), (int) (m_flipMath.m_pointCrossHorizontalNear
      .getY() + 0.5f), (int) (shadowX + 0.5f), (int) (height + m_flipMath.m_rectPage.top + 0.5f));
    shadowObject.drawable.setBounds(shadowObject.bounds);
    shadowObject.angle = getShadowRotation();
    shadowObject.rotatePoint = new Point(shadowX, m_flipMath.m_rectPage.top);
    return shadowObject;
  }

  @Override
  public float getBendRotation() {
    Line lineBend = new Line(m_flipMath.m_pointPageFlipCorner, m_flipMath.m_pointCrossHorizontalNear);
    // atan gives -90 to 90 degrees. Adding 180 to negative results maps the angle into 0 to 180. A
    // slope of -1 gives -45, which becomes 135.
    float rotationAngle = (float) (Math.atan(lineBend.getK()) * 180 / Math.PI);
    if (rotationAngle < 0) {
      rotationAngle += 180;
    }
    return rotationAngle;
  }

  @Override
  public Point getFlipEndPoint() {
    // A completed turn ends one page width past the right edge. A cancelled one returns to the
    // top-left corner.
    if (m_flipMath.isFlip()) {
      return new Point(
	        m_flipMath.m_rectPage.right + m_flipMath.m_rectPage.width(), 
	        m_flipMath.m_rectPage.top);
    } else {
      return new Point(m_flipMath.m_rectPage.left, m_flipMath.m_rectPage.top);
    }
  }

  private float getShadowRotation() {
    Line line = new Line(new Point(m_flipMath.m_rectPage.left, m_flipMath.m_rectPage.top), m_flipMath.m_pointPageFlipCorner);
    // This is the unadjusted slope angle of the corner line, in the range -90 to 90 degrees.
    return (float) (Math.atan(line.getK()) * 180 / Math.PI);
  }
}
