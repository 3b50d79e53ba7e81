/*
 * Computes the fold geometry for a page dragged from its top-right corner and stores each result
 * in the shared m_flipMath fields. The steps form a chain in which each reads what the one before
 * wrote: calculateFlipPoint sets m_pointFlip from the touch points, calculatePageFlipCornerPoint
 * turns it into m_pointPageFlipCorner, calculatePagePoints finds the fold line and its crossings
 * with the top and right edges, calculateBendPoints derives the curve points, and createPaths
 * builds the still and flip Paths. The shadow getters read those same points, so they depend on
 * the chain having run for the current touch.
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

public class TRPartFlipMathV2 extends RPartFlipMathV2 {

	public TRPartFlipMathV2(FlipMathV2 fm) {
		super(fm);
	}
	
	protected void calculateFlipPoint(){
		// Line through the current touch and the start touch; the edge point is placed on it, and
		// both guide lines below are built from it.
		Line lineTouchPointWithStart = new Line(m_flipMath.m_pointTouch, m_flipMath.m_pointStartTouch);
		// Edge point starts on the right edge at the start-touch height and is kept there when the
		// drag began exactly on that edge or goes straight down.
		m_flipMath.m_pointEdgeKeep = new Point(m_flipMath.m_rectPage.right,  m_flipMath.m_pointStartTouch.getY()); 
		// move the edge point onto the touch line if the start point isn't on the right edge
		if (!MathUtils.isEqual(m_flipMath.m_pointStartTouch.getX(), m_flipMath.m_rectPage.right)
				&& !MathUtils.isEqual(m_flipMath.m_pointTouch.getX(), m_flipMath.m_pointStartTouch.getX()))  {
			// Otherwise it is moved to where the touch line meets x = right; a vertical touch line
			// would make getYbyX undefined, so it is kept out above.
			m_flipMath.m_pointEdgeKeep.setY(lineTouchPointWithStart.getYbyX(m_flipMath.m_pointEdgeKeep.getX()));
		}
		// Only when the edge point is off the top-edge height is the flip point built by
		// reflection; otherwise it is a copy of the touch point.
		if (!MathUtils.isEqual(m_flipMath.m_pointEdgeKeep.getY(), m_flipMath.m_rectPage.top)) {
			// Perpendicular bisector of the touch point and the edge point: every point on it is
			// equally far from both.
			m_flipMath.m_lineTouchPerpendicular = lineTouchPointWithStart.getPerpendicularLine((m_flipMath.m_pointTouch.getX() + m_flipMath.m_pointEdgeKeep.getX())/2, (m_flipMath.m_pointTouch.getY() + m_flipMath.m_pointEdgeKeep.getY())/2);
			// Line through the top-right corner parallel to the touch line; the flip point is
			// taken on this line.
			m_flipMath.m_lineTouchParallel = lineTouchPointWithStart.getParallelLine(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.top);
			// flip point because of symmetry
			Point pointFlipApproximate = m_flipMath.m_lineTouchPerpendicular.getIntersectionPoint(m_flipMath.m_lineTouchParallel);
			// The flip point is placed twice as far from the top-right corner as the intersection,
			// along the same line. Example: right 300, top 0, start (300,200), touch (100,200):
			// the bisector is x = 200, the parallel is y = 0, the intersection is (200,0), so xfp
			// = 300 + (200 − 300)·2 = 100 and yfp = 0.
			float xfp = m_flipMath.m_rectPage.right + (pointFlipApproximate.getX() - m_flipMath.m_rectPage.right) * 2;
			float yfp = m_flipMath.m_rectPage.top + (pointFlipApproximate.getY() - m_flipMath.m_rectPage.top) * 2;
			// if new xfp is beyond the left edge
			if (xfp < m_flipMath.m_rectPage.left)
			{
				// Clamp to the left edge and recompute y on the parallel line so the point stays
				// on it; with left 150 in the example above, xfp 100 becomes 150.
				xfp = m_flipMath.m_rectPage.left;
				yfp = m_flipMath.m_lineTouchParallel.getYbyX(xfp);
			}
			m_flipMath.m_pointFlip = new Point(xfp, yfp);
		}
		else {
			// flip point same where as touch point
			m_flipMath.m_pointFlip = new Point(m_flipMath.m_pointTouch);
		}
	}

	protected void calculatePageFlipCornerPoint() {
		float xc = normalizeX(m_flipMath.m_pointFlip.getX());
		float yc = normalizeY(m_flipMath.m_pointFlip.getY());
		// Caps yc at sqrt(width² − xc²): with width 300 and xc 180, yt is 240, so a yc of 260
		// becomes 240 and a yc of 100 stays. If xc² exceeds width², sqrt gives NaN and Math.min
		// passes the NaN on.
		float yt = (float) Math.sqrt(m_flipMath.m_rectPage.width()*m_flipMath.m_rectPage.width() - xc*xc);
		yc = Math.min(yc, yt);
		m_flipMath.m_pointPageFlipCorner = new Point(xc, yc);
	}
	
	protected void calculatePagePoints(){
		// Segment from the top-right corner to where that corner is drawn; the fold line is its
		// perpendicular bisector.
		m_flipMath.m_lineCorner = new Line(new Point(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.top), m_flipMath.m_pointPageFlipCorner);
		// calculate line perpendicular to pointCorner-pointPageFlipCorner and passes throw crossPoint
		m_flipMath.m_linePerpendicular = m_flipMath.m_lineCorner.getPerpendicularLine(
				new Point((m_flipMath.m_rectPage.right + m_flipMath.m_pointPageFlipCorner.getX())/2, (m_flipMath.m_rectPage.top + m_flipMath.m_pointPageFlipCorner.getY())/2));
		// find assistant point crossHorizontalNear
		m_flipMath.m_pointCrossHorizontalNear = new Point( Math.max(0, m_flipMath.m_linePerpendicular.getXbyY(m_flipMath.m_rectPage.top)), m_flipMath.m_rectPage.top); 
		// Where the fold meets the right edge. Example: top 0, right 300, corner (200,100):
		// midpoint (250,50), fold y = x − 200, so crossHorizontalNear is (200,0) and this point is
		// (300,100). The top-edge crossing above is clamped to x ≥ 0, not to rectPage.left.
		m_flipMath.m_pointCrossVertical = new Point(m_flipMath.m_rectPage.right, m_flipMath.m_linePerpendicular.getYbyX(m_flipMath.m_rectPage.right)); 
	}

	protected void calculateBendPoints() {
		// calculate bend points pointDownCurveLine and pointUpCurveLine - the middle points of Bend Path
		// used for calculating curve centers and containing the shadow gradient line at the angle
		m_flipMath.m_pointDownCurveLine = new Point(
				(m_flipMath.m_pointPageFlipCorner.getX()+m_flipMath.m_pointCrossHorizontalNear.getX())/2,
				(m_flipMath.m_pointPageFlipCorner.getY()+m_flipMath.m_pointCrossHorizontalNear.getY())/2);
		// Continuing the example: the down line point is (200,50), this up line point is
		// (250,100), and the line through them is y = x − 150.
		m_flipMath.m_pointUpCurveLine = new Point(
				(m_flipMath.m_pointPageFlipCorner.getX()+m_flipMath.m_pointCrossVertical.getX())/2,
				(m_flipMath.m_pointPageFlipCorner.getY()+m_flipMath.m_pointCrossVertical.getY())/2);
		m_flipMath.m_lineCurveLinePoints = new Line(m_flipMath.m_pointUpCurveLine, m_flipMath.m_pointDownCurveLine);
		// Where the curve line meets the top edge, 150 in the example.
		float x = m_flipMath.m_lineCurveLinePoints.getXbyY(m_flipMath.m_rectPage.top);
		// left border of page corner point
		if (!(x < m_flipMath.m_rectPage.left)) {
			m_flipMath.m_pointDownCurveBorder = new Point(x, m_flipMath.m_rectPage.top);
		}
		else {
			// edge case
			x = m_flipMath.m_rectPage.left;
			m_flipMath.m_pointDownCurveBorder = new Point(x, m_flipMath.m_rectPage.top);
			// When the crossing falls left of the page, the down line point is moved to where a
			// parallel through the top-left corner meets the corner–crossHorizontalNear edge, so
			// it stays on that edge while the border point sits at left.
			m_flipMath.m_pointDownCurveLine = m_flipMath.m_lineCurveLinePoints.getParallelLine(new Point(m_flipMath.m_rectPage.left, m_flipMath.m_rectPage.top)).
				getIntersectionPoint(new Line(m_flipMath.m_pointPageFlipCorner, m_flipMath.m_pointCrossHorizontalNear));
		}
		// Up border is the curve line at x = right, (300,150) in the example.
		m_flipMath.m_pointUpCurveBorder = new Point(m_flipMath.m_rectPage.right, m_flipMath.m_lineCurveLinePoints.getYbyX(m_flipMath.m_rectPage.right));
		// Each center averages the midpoint of its line and border points with its cross point:
		// down is ((200+150)/2 + 200)/2 = 187.5 and ((50+0)/2 + 0)/2 = 12.5; up works out to
		// (287.5,112.5).
		m_flipMath.m_pointDownCurveCenter = new Point(
				((m_flipMath.m_pointDownCurveLine.getX() + m_flipMath.m_pointDownCurveBorder.getX())/2 + m_flipMath.m_pointCrossHorizontalNear.getX())/2,
				((m_flipMath.m_pointDownCurveLine.getY() + m_flipMath.m_pointDownCurveBorder.getY())/2 + m_flipMath.m_pointCrossHorizontalNear.getY())/2);
		m_flipMath.m_pointUpCurveCenter = new Point(
				((m_flipMath.m_pointUpCurveLine.getX() + m_flipMath.m_pointUpCurveBorder.getX())/2 + m_flipMath.m_pointCrossVertical.getX())/2,
				((m_flipMath.m_pointUpCurveLine.getY() + m_flipMath.m_pointUpCurveBorder.getY())/2 + m_flipMath.m_pointCrossVertical.getY())/2);
	}

	protected void createPaths() {
		// At x = left − width the corner is at the end point getFlipEndPoint returns when isFlip
		// is true; the parent's paths are built there instead.
		if (MathUtils.isEqual(m_flipMath.m_rectPage.left - m_flipMath.m_rectPage.width(), m_flipMath.m_pointPageFlipCorner.getX())) {
			super.createPaths();
			return;
		}
		// still part path
		m_flipMath.m_stillPath = new Path();
		m_flipMath.m_stillPath.moveTo(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.top);
		m_flipMath.m_stillPath.lineTo(m_flipMath.m_pointDownCurveBorder.getX(), m_flipMath.m_pointDownCurveBorder.getY());
		// The step to the down center is skipped when it coincides with the border point, which
		// would add a zero-length segment.
		if (!m_flipMath.m_pointDownCurveBorder.equals(m_flipMath.m_pointDownCurveCenter)) {
			m_flipMath.m_stillPath.lineTo(m_flipMath.m_pointDownCurveCenter.getX(), m_flipMath.m_pointDownCurveCenter.getY()); // draw bend curve down
		}
		m_flipMath.m_stillPath.lineTo(m_flipMath.m_pointUpCurveCenter.getX(), m_flipMath.m_pointUpCurveCenter.getY()); // draw bend middle line
		m_flipMath.m_stillPath.lineTo(m_flipMath.m_pointUpCurveBorder.getX(), m_flipMath.m_pointUpCurveBorder.getY()); // draw bend curve up
		m_flipMath.m_stillPath.close();

		// The flip path runs from the down border through a quadratic bend with
		// crossHorizontalNear as control point, across the drawn corner, then through a second
		// bend controlled by crossVertical to the up border.
		m_flipMath.m_flipPath = new Path();
		m_flipMath.m_flipPath.moveTo(m_flipMath.m_pointDownCurveBorder.getX(), m_flipMath.m_pointDownCurveBorder.getY());
		// The first bend is left out when its start point equals its control point.
		if (!m_flipMath.m_pointDownCurveBorder.equals(m_flipMath.m_pointCrossHorizontalNear)) {
			m_flipMath.m_flipPath.quadTo(m_flipMath.m_pointCrossHorizontalNear.getX(), m_flipMath.m_pointCrossHorizontalNear.getY(), 
					m_flipMath.m_pointDownCurveLine.getX(), m_flipMath.m_pointDownCurveLine.getY()); // draw bend curve down
		}
		m_flipMath.m_flipPath.lineTo(m_flipMath.m_pointPageFlipCorner.getX(), m_flipMath.m_pointPageFlipCorner.getY()); // drawBendCornerPoint
		m_flipMath.m_flipPath.lineTo(m_flipMath.m_pointUpCurveLine.getX(), m_flipMath.m_pointUpCurveLine.getY()); // draw bend middle line
		m_flipMath.m_flipPath.quadTo(m_flipMath.m_pointCrossVertical.getX(), m_flipMath.m_pointCrossVertical.getY(), 
				m_flipMath.m_pointUpCurveBorder.getX(), m_flipMath.m_pointUpCurveBorder.getY());// draw bend curve up
		// Returning to the top-right corner closes the flip region along the right edge, since the
		// up border also lies at x = right.
		m_flipMath.m_flipPath.lineTo(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.top);
		m_flipMath.m_flipPath.close();

	}
	
	/**
	 * Builds a left-to-right edge gradient rotated about the drawn corner by the angle of the
	 * corner–crossVertical edge minus 90.
	 */
	public ShadowObject getSideEdgeShadowObject() {
		ShadowObject sideEdgeShadowObject = new ShadowObject();
		sideEdgeShadowObject.drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, FlipMath.edgeColors);
		sideEdgeShadowObject.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		sideEdgeShadowObject.rotatePoint = m_flipMath.m_pointPageFlipCorner;
		sideEdgeShadowObject.angle = new Line(m_flipMath.m_pointPageFlipCorner, m_flipMath.m_pointCrossVertical).getAngle() - 90;

		float d = m_flipMath.getDistance(m_flipMath.m_pointPageFlipCorner, m_flipMath.m_pointCrossVertical); // edge length
		// Width is BORDER_SHADOW_LEN to the left of the corner; height runs from BORDER_SHADOW_LEN
		// above the corner to d below it, since the added and subtracted BORDER_SHADOW_LEN in the
		// bottom cancel. Adding .5f before the int cast rounds non-negative values to the nearest
		// pixel.
		sideEdgeShadowObject.bounds = new Rect(
				(int)(m_flipMath.m_pointPageFlipCorner.getX() - BORDER_SHADOW_LEN + .5f),
				(int)(m_flipMath.m_pointPageFlipCorner.getY() - BORDER_SHADOW_LEN + .5f),
				(int)(m_flipMath.m_pointPageFlipCorner.getX() + .5f),
				(int)(m_flipMath.m_pointPageFlipCorner.getY() + (BORDER_SHADOW_LEN + d) - BORDER_SHADOW_LEN + .5f));
		sideEdgeShadowObject.drawable.setBounds(sideEdgeShadowObject.bounds);
		// Direction of a point 35.35 units from the corner that opens the clip path. Example:
		// corner (200,100), crossHorizontalNear (200,0): atan2(−100, 0) = −π/2, so angle = 3π/4
		// and the point is about (175,125).
		double angle = Math.PI/4 - Math.atan2(m_flipMath.m_pointCrossHorizontalNear.getY() - m_flipMath.m_pointPageFlipCorner.getY(), 
				m_flipMath.m_pointPageFlipCorner.getX() - m_flipMath.m_pointCrossHorizontalNear.getX());
		float xPoint = (float) (m_flipMath.m_pointPageFlipCorner.getX() + 35.35*Math.cos(angle));
		float yPoint = (float) (m_flipMath.m_pointPageFlipCorner.getY() + 35.35*Math.sin(angle));
		sideEdgeShadowObject.path = new Path();
		// Clip path: that point, the corner, crossVertical and the up border, closed.
		sideEdgeShadowObject.path.moveTo(xPoint, yPoint);
		sideEdgeShadowObject.path.lineTo(m_flipMath.m_pointPageFlipCorner.getX(), m_flipMath.m_pointPageFlipCorner.getY());
		sideEdgeShadowObject.path.lineTo(m_flipMath.m_pointCrossVertical.getX(), m_flipMath.m_pointCrossVertical.getY());
		sideEdgeShadowObject.path.lineTo(m_flipMath.m_pointUpCurveBorder.getX(), m_flipMath.m_pointUpCurveBorder.getY());
		sideEdgeShadowObject.path.close();
		return sideEdgeShadowObject;
	}
	
	/**
	 * Same construction as the side shadow, mirrored: a right-to-left gradient turned by the edge
	 * angle minus 180, bounds to the right of the corner, d measured to crossHorizontalNear, and a
	 * clip path through crossHorizontalNear and the down border.
	 */
	public ShadowObject getEdgeShadowObject() {
		ShadowObject edgeShadowObject = new ShadowObject();
		edgeShadowObject.drawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, FlipMath.edgeColors);
		edgeShadowObject.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		edgeShadowObject.rotatePoint = m_flipMath.m_pointPageFlipCorner;
		edgeShadowObject.angle = new Line(m_flipMath.m_pointPageFlipCorner, m_flipMath.m_pointCrossVertical).getAngle() - 180;

		float d = m_flipMath.getDistance(m_flipMath.m_pointPageFlipCorner, m_flipMath.m_pointCrossHorizontalNear); // edge length
		edgeShadowObject.bounds = new Rect(
				(int)(m_flipMath.m_pointPageFlipCorner.getX() + .5f),
				(int)(m_flipMath.m_pointPageFlipCorner.getY() - BORDER_SHADOW_LEN + .5f),
				(int)(m_flipMath.m_pointPageFlipCorner.getX() + BORDER_SHADOW_LEN + .5f),
				(int)(m_flipMath.m_pointPageFlipCorner.getY() + (BORDER_SHADOW_LEN + d) - BORDER_SHADOW_LEN + .5f));
		edgeShadowObject.drawable.setBounds(edgeShadowObject.bounds);
		double angle = Math.PI/4 - Math.atan2(m_flipMath.m_pointCrossHorizontalNear.getY() - m_flipMath.m_pointPageFlipCorner.getY(), 
				m_flipMath.m_pointPageFlipCorner.getX() - m_flipMath.m_pointCrossHorizontalNear.getX());
		float xPoint = (float) (m_flipMath.m_pointPageFlipCorner.getX() + 35.35*Math.cos(angle));
		float yPoint = (float) (m_flipMath.m_pointPageFlipCorner.getY() + 35.35*Math.sin(angle));
		edgeShadowObject.path = new Path();
		edgeShadowObject.path.moveTo(xPoint, yPoint);
		edgeShadowObject.path.lineTo(m_flipMath.m_pointPageFlipCorner.getX(), m_flipMath.m_pointPageFlipCorner.getY());
		edgeShadowObject.path.lineTo(m_flipMath.m_pointCrossHorizontalNear.getX(), m_flipMath.m_pointCrossHorizontalNear.getY());
		edgeShadowObject.path.lineTo(m_flipMath.m_pointDownCurveBorder.getX(), m_flipMath.m_pointDownCurveBorder.getY());
		edgeShadowObject.path.close();
		return edgeShadowObject;
	}
	
	@Override
	protected ShadowObject getFlipPageBackShadowObject() {
		ShadowObject flipPageBackShadowObject = new ShadowObject();
		flipPageBackShadowObject.drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, FlipMath.flipColors);
		flipPageBackShadowObject.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		Line bendMiddleLine = new Line(m_flipMath.m_pointUpCurveCenter, m_flipMath.m_pointDownCurveCenter);
		// Distance from the down line point to the line through the two curve centers, floored at
		// BORDER_SHADOW_LEN; about 17.7 in the example (|200 − 50 − 175|/√2).
		float dFlip = m_flipMath.getDistance(m_flipMath.m_pointDownCurveLine, bendMiddleLine);
		dFlip = Math.max(BORDER_SHADOW_LEN, dFlip);
		float dAssist = m_flipMath.getDistance(m_flipMath.m_pointDownCurveLine, m_flipMath.m_pointPageFlipCorner);
		// Pivot sits right of the corner by the corner-to-down-line distance, 50 in the example,
		// on the corner's row.
		flipPageBackShadowObject.rotatePoint = new Point(m_flipMath.m_pointPageFlipCorner.getX()+dAssist, m_flipMath.m_pointPageFlipCorner.getY());
		// Page diagonal; the bounds extend this far above and below the pivot, and the right side
		// reaches dFlip plus 5 pixels past it.
		int s = (int)m_flipMath.getDistance(new Point(m_flipMath.m_rectPage.left, m_flipMath.m_rectPage.top), new Point(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.bottom)); // big size
		flipPageBackShadowObject.bounds = new Rect(
				(int)(flipPageBackShadowObject.rotatePoint.getX() - BORDER_SHADOW_LEN + .5f),
				(int)(m_flipMath.m_pointPageFlipCorner.getY() - s - .5f),
				(int)(flipPageBackShadowObject.rotatePoint.getX() + dFlip + .5f) + 5,
				(int)(flipPageBackShadowObject.rotatePoint.getY() + s + .5f));
		flipPageBackShadowObject.drawable.setBounds(flipPageBackShadowObject.bounds);

		flipPageBackShadowObject.angle = getShadowRotation();

		return flipPageBackShadowObject;
	}
	
	public Point getFlipPageBackPoint() {
		return new Point(m_flipMath.m_pointPageFlipCorner.getX(), m_flipMath.m_pointPageFlipCorner.getY());
	}
	
	public ShadowObject getStillPageShadowObject() {
		ShadowObject stillPageShadowObject = new ShadowObject();
		stillPageShadowObject.drawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, FlipMath.stillColors);
		stillPageShadowObject.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		Line bendMiddleLine = new Line(m_flipMath.m_pointUpCurveCenter, m_flipMath.m_pointDownCurveCenter);
		stillPageShadowObject.angle = Math.abs(bendMiddleLine.getAngle()) - 90;
		// Distance from crossHorizontalNear to the bend middle line, about 17.7 in the example.
		float d =  m_flipMath.getDistance(m_flipMath.m_pointCrossHorizontalNear, bendMiddleLine);
		// Pivot is where the bend middle line meets the top edge, (175,0) in the example.
		stillPageShadowObject.rotatePoint = new Point(bendMiddleLine.getXbyY(m_flipMath.m_rectPage.top), m_flipMath.m_rectPage.top);
		int s = (int)m_flipMath.getDistance(new Point(m_flipMath.m_rectPage.left, m_flipMath.m_rectPage.top), new Point(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.bottom)); // big size
		// Reassigned to a parallel through the up border, so the next distance uses that line: in
		// the example it is y = x − 150, the distance from (187.5,12.5) is about 17.7, plus 20
		// gives 37.7, which is larger than d.
		bendMiddleLine = bendMiddleLine.getParallelLine(m_flipMath.m_pointUpCurveBorder);
		float dAssistShadow = Math.max(
				m_flipMath.getDistance(m_flipMath.m_pointDownCurveCenter, bendMiddleLine) + 20.0f,
				d);
		// Bounds run from dAssistShadow left of the pivot to d + BORDER_SHADOW_LEN right of it,
		// and one diagonal above and below; the left edge is truncated without the .5f rounding.
		stillPageShadowObject.bounds = new Rect(
				(int)(stillPageShadowObject.rotatePoint.getX() - dAssistShadow),
				(int)(stillPageShadowObject.rotatePoint.getY() - s + .5f),
				(int)(stillPageShadowObject.rotatePoint.getX() + d + BORDER_SHADOW_LEN +.5f),
				(int)(stillPageShadowObject.rotatePoint.getY() + s + .5f));
		stillPageShadowObject.drawable.setBounds(stillPageShadowObject.bounds);

		return stillPageShadowObject;
	}
	
	private float getShadowRotation() {
		// angle between the bend middle line and the flip corner edge
		Line cornerEdgeLine = new Line(m_flipMath.m_pointPageFlipCorner, m_flipMath.m_pointCrossVertical);
		Line gradientLine = new Line(m_flipMath.m_pointUpCurveCenter, m_flipMath.m_pointDownCurveCenter);
		return gradientLine.getIntersectionAngle(cornerEdgeLine);
	}
	
	protected Point getFlipEndPoint() {
		// With isFlip the corner's end point is one page width past the left edge, the same x that
		// makes createPaths use the parent's paths; otherwise it is the top-right corner.
		return m_flipMath.isFlip() ?
				new Point(m_flipMath.m_rectPage.left - m_flipMath.m_rectPage.width(), m_flipMath.m_rectPage.top) : 
				new Point(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.top);
	}
	
	public float getBendRotation() {
		// return the angle of line PageFlipCorner - CrossHorizontalNear, kept non-positive
		float angle = new Line(m_flipMath.m_pointPageFlipCorner, m_flipMath.m_pointCrossHorizontalNear).getAngle();
		// Subtracting 180 keeps the same line with the opposite direction, e.g. 45 becomes −135.
		if (angle > 0) {
			angle -= 180;
		}
		return angle;
	}
}
