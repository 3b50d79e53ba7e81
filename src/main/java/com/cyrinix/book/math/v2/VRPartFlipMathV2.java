/*
 * Computes page-turn geometry for a fold that stays vertical. The flip point follows the touch X
 * along the bottom edge, and the corner, crossing and bend points are placed on the top and bottom
 * edges from it. From these points the still and flipping page paths and their gradient shadows
 * are built as upright rectangles. Each calculate step reads points the step before it wrote into
 * the shared FlipMathV2 object, so the flip point, corner, page points and bend points must be
 * computed in that order before any path or shadow. Every shadow here uses angle 0 and the bend
 * rotation is 0, since nothing is slanted.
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

public class VRPartFlipMathV2
	extends RPartFlipMathV2
{
	public VRPartFlipMathV2(FlipMathV2 fm)
	{
		super(fm);
	}

	@Override
	protected
	void calculateFlipPoint()
	{
		// Only the touch X is used and Y is pinned to the page bottom, so moving the finger up or
		// down never tilts the fold.
		m_flipMath.m_pointFlip = new Point(m_flipMath.m_pointTouch.getX(), m_flipMath.m_rectPage.bottom);
	}

	@Override
	protected
	void calculatePageFlipCornerPoint()
	{
		// The corner keeps the page bottom as its Y; only its X passes through normalizeX.
		m_flipMath.m_pointPageFlipCorner = new Point(normalizeX(m_flipMath.m_pointFlip.getX()), m_flipMath.m_rectPage.bottom);
	}

	@Override
	protected
	void calculatePagePoints()
	{
		// The crossing point sits halfway between the right edge and the corner, e.g. right 100
		// and corner 20 give 60; the vertical crossing has no defined Y in this case, so it is
		// NaN.
		m_flipMath.m_pointCrossHorizontalNear = new Point((m_flipMath.m_rectPage.right + m_flipMath.m_pointPageFlipCorner.getX()) / 2.0f, m_flipMath.m_rectPage.bottom);
		m_flipMath.m_pointCrossVertical = new Point(m_flipMath.m_rectPage.right, Float.NaN);
	}

	@Override
	protected
	void calculateBendPoints()
	{
		// Bend points split the gap between corner and crossing: with corner 20 and crossing 60
		// the border lands at 40 and the center at 50, and the up points copy these X values onto
		// the top edge.
		m_flipMath.m_pointDownCurveBorder = new Point((m_flipMath.m_pointPageFlipCorner.getX() + m_flipMath.m_pointCrossHorizontalNear.getX()) / 2.0f, m_flipMath.m_rectPage.bottom);
		m_flipMath.m_pointDownCurveCenter = new Point((m_flipMath.m_pointDownCurveBorder.getX() + m_flipMath.m_pointCrossHorizontalNear.getX()) / 2.0f, m_flipMath.m_rectPage.bottom);
		m_flipMath.m_pointDownCurveLine = new Point(m_flipMath.m_pointDownCurveBorder);

		m_flipMath.m_pointUpCurveBorder = new Point(m_flipMath.m_pointDownCurveBorder.getX(), m_flipMath.m_rectPage.top);
		m_flipMath.m_pointUpCurveCenter = new Point(m_flipMath.m_pointDownCurveCenter.getX(), m_flipMath.m_rectPage.top);
		m_flipMath.m_pointUpCurveLine = new Point(m_flipMath.m_pointUpCurveBorder);
	}

	/**
	 * When the corner reaches one page width left of the page's left edge (left 0 and width 100
	 * give -100) the base class builds the paths; otherwise both paths are rectangles divided at
	 * the bend.
	 */
	@Override
	protected
	void createPaths()
	{
		// Страница перелистнута полностью
		if (MathUtils.isEqual(m_flipMath.m_rectPage.left - m_flipMath.m_rectPage.width(), m_flipMath.m_pointPageFlipCorner.getX()))
		{
			super.createPaths();
			return;
		}

		// Неподвижная часть страницы
		m_flipMath.m_stillPath = new Path();

		// The still part spans from the bend center to the right edge, e.g. X 50 to 100 in the
		// example above.
		m_flipMath.m_stillPath.moveTo(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.bottom);
		m_flipMath.m_stillPath.lineTo(m_flipMath.m_pointDownCurveCenter.getX(), m_flipMath.m_pointDownCurveCenter.getY());
		m_flipMath.m_stillPath.lineTo(m_flipMath.m_pointUpCurveCenter.getX(), m_flipMath.m_pointUpCurveCenter.getY());
		m_flipMath.m_stillPath.lineTo(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.top);
		m_flipMath.m_stillPath.close();

		// Перелистываемая часть
		m_flipMath.m_flipPath = new Path();

		// The flipping part spans from the corner to the right edge, so it overlaps the still part
		// between the bend center and the right edge.
		m_flipMath.m_flipPath.moveTo(m_flipMath.m_pointPageFlipCorner.getX(), m_flipMath.m_rectPage.bottom);
		m_flipMath.m_flipPath.lineTo(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.bottom);
		m_flipMath.m_flipPath.lineTo(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.top);
		m_flipMath.m_flipPath.lineTo(m_flipMath.m_pointPageFlipCorner.getX(), m_flipMath.m_rectPage.top);
		m_flipMath.m_flipPath.close();
	}

	@Override
	protected
	ShadowObject getFlipPageBackShadowObject()
	{
		ShadowObject obj = new ShadowObject();

		obj.drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, FlipMath.flipColors);
		obj.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		Line bendLine = new Line(m_flipMath.m_pointUpCurveCenter, m_flipMath.m_pointDownCurveCenter);
		// The width is held to at least BORDER_SHADOW_LEN so the gradient never collapses when the
		// bend points nearly meet.
		float bendWidth = m_flipMath.getDistance(m_flipMath.m_pointDownCurveLine, bendLine);
		bendWidth = Math.max(BORDER_SHADOW_LEN, bendWidth);

		float shadowWidth = m_flipMath.getDistance(m_flipMath.m_pointDownCurveLine, m_flipMath.m_pointPageFlipCorner);

		// The shadow is anchored shadowWidth to the right of the corner along the bottom edge.
		obj.rotatePoint = new Point(m_flipMath.m_pointPageFlipCorner.getX() + shadowWidth, m_flipMath.m_rectPage.bottom);

		// Adding 0.5 before the int cast rounds non-negative coordinates to the nearest pixel, and
		// the right side gets 5 extra pixels.
		obj.bounds = new Rect(
			(int) (obj.rotatePoint.getX() - BORDER_SHADOW_LEN + 0.5f),
			m_flipMath.m_rectPage.top,
			(int) (obj.rotatePoint.getX() + bendWidth + 0.5f) + 5,
			m_flipMath.m_rectPage.bottom);

		obj.drawable.setBounds(obj.bounds);
		obj.angle = 0.0f;

		return obj;
	}

	@Override
	protected
	ShadowObject getStillPageShadowObject()
	{
		ShadowObject obj = new ShadowObject();

		obj.drawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, FlipMath.stillColors);
		obj.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		Line bendLine = new Line(m_flipMath.m_pointUpCurveCenter, m_flipMath.m_pointDownCurveCenter);

		obj.angle = 0.0f;
		// The bend line is vertical in this case, so its X at the bottom equals the bend center X.
		obj.rotatePoint = new Point(bendLine.getXbyY(m_flipMath.m_rectPage.bottom), m_flipMath.m_rectPage.bottom);

		float width = m_flipMath.getDistance(m_flipMath.m_pointCrossHorizontalNear, bendLine);

		// Swapping in the parallel line through the up border lets the next distance measure the
		// gap between bend center and bend border.
		bendLine = bendLine.getParallelLine(m_flipMath.m_pointUpCurveBorder);
		float borderWidth = Math.max(
			m_flipMath.getDistance(m_flipMath.m_pointDownCurveCenter, bendLine) + BORDER_SHADOW_LEN,
			width);

		// The left side is truncated rather than rounded, unlike the right side.
		obj.bounds = new Rect(
			(int) (obj.rotatePoint.getX() - borderWidth),
			m_flipMath.m_rectPage.top,
			(int) (obj.rotatePoint.getX() + width + BORDER_SHADOW_LEN + 0.5f),
			m_flipMath.m_rectPage.bottom);

		obj.drawable.setBounds(obj.bounds);

		return obj;
	}

	@Override
	protected
	ShadowObject getSideEdgeShadowObject()
	{
		// Null is returned when the corner sits on the page's left edge, so callers must allow for
		// a missing side shadow.
		ShadowObject obj = null;

		if (MathUtils.isEqual(m_flipMath.m_pointPageFlipCorner.getX(), m_flipMath.m_rectPage.left) == false)
		{
			obj = new ShadowObject();

			obj.drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, FlipMath.edgeColors);
			obj.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

			obj.rotatePoint = m_flipMath.m_pointPageFlipCorner;
			obj.angle = 0.0f;

			obj.bounds = new Rect(
				(int) (m_flipMath.m_pointPageFlipCorner.getX() - BORDER_SHADOW_LEN + 0.5f),
				m_flipMath.m_rectPage.top,
				(int) (m_flipMath.m_pointPageFlipCorner.getX() + 0.5f),
				(int) (m_flipMath.m_rectPage.bottom + 0.5f));

			obj.drawable.setBounds(obj.bounds);

			// The path covers the same BORDER_SHADOW_LEN strip left of the corner as the bounds,
			// but in unrounded float coordinates.
			float left = m_flipMath.m_pointPageFlipCorner.getX() - BORDER_SHADOW_LEN;
			// Path
			obj.path = new Path();
			obj.path.moveTo(left, m_flipMath.m_rectPage.bottom);
			obj.path.lineTo(m_flipMath.m_pointPageFlipCorner.getX(), m_flipMath.m_rectPage.bottom);
			obj.path.lineTo(m_flipMath.m_pointPageFlipCorner.getX(), m_flipMath.m_rectPage.top);
			obj.path.lineTo(left, m_flipMath.m_rectPage.top);
			obj.path.close();
		}

		return obj;
	}

	@Override
	public
	ShadowObject getEdgeShadowObject()
	{
		// A vertical fold has no edge shadow, so callers always get null here.
		return null;
	}

	@Override
	public
	float getBendRotation()
	{
		return 0;
	}

	@Override
	protected
	Point getFlipEndPoint()
	{
		// Without a flip the animation ends back at the bottom-right corner; with a flip it ends
		// at left minus width, the same X that createPaths treats as fully turned.
		if (m_flipMath.isFlip() == false)
			return new Point(m_flipMath.m_rectPage.right, m_flipMath.m_rectPage.bottom);

		return new Point(m_flipMath.m_rectPage.left - m_flipMath.m_rectPage.width(), m_flipMath.m_rectPage.bottom);
	}

	@Override
	public
	Point getFlipPageBackPoint()
	{
		// The back of the flipped page is anchored on the top edge directly above the corner.
		return new Point(m_flipMath.m_pointPageFlipCorner.getX(), m_flipMath.m_rectPage.top);
	}
}
