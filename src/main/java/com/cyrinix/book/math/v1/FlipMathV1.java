/*
 * Computes and draws a page-curl flip whose geometry depends on the page corner nearest to where
 * the touch starts. init picks one of four corner objects by quadrant, hands it this instance, and
 * clears the previous gesture's points and paths. The overridden calculate hooks, checkFlip and
 * getFlipEndPoint then all forward to that corner object. draw renders the result in three clipped
 * passes: the curled back inside the flip path, the still page inside the still path, and the
 * flipping page outside the flip path.
 */
package com.cyrinix.book.math.v1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.util.Log;

import com.cyrinix.book.R;
import com.cyrinix.book.math.FlipMath;
import com.cyrinix.book.math.Line;
import com.cyrinix.book.math.MathPainter;
import com.cyrinix.book.math.Point;
import com.cyrinix.book.util.ShadowObject;

public class FlipMathV1 extends FlipMath {

	/**
	 * Corner-specific math chosen in init; it stays null until init runs, so any forwarding method
	 * called before then throws NullPointerException.
	 */
	private CornerFlipMathV1 m_cornerFlipMath = null;
	/**
	 * Geometry of the current flip, cleared to null by init. log reads the first six of these
	 * without null checks, so they must be set before it is called.
	 */
	protected Point m_pointPageFlipCorner = null;
	protected Point m_pointPageFreeCorner = null;
	protected Point m_pointPageFreeDrawCorner = null;
	protected Point m_pointCrossVertical = null;
	protected Point m_pointCrossHorizontalFar = null;
	protected Point m_pointCrossHorizontalNear = null;
	protected Point m_pointDownCurveBorder = null;
	protected Point m_pointDownCurveCenter = null;
	protected Point m_pointDownCurveLine = null;
	protected Point m_pointDownVertexDown = null;
	protected Point m_pointDownVertexUp = null;
	protected Point m_pointUpCurveBorder = null;
	protected Point m_pointUpCurveCenter = null;
	protected Point m_pointUpCurveLine = null;

	/**
	 * Clip regions used by draw: the still path bounds the unturned page, and the flip path bounds
	 * the curled-over back.
	 */
	protected Path m_stillPath = null;
	protected Path m_flipPath = null;

	/**
	 * Construction lines and the intersection point drawn by drawMath, cleared by resetDrawMath
	 * rather than init.
	 */
	protected Line m_lineLimitPerpendicular = null;
	protected Line m_lineCorner = null;
	protected Line m_linePerpendicular = null;
	protected Line m_lineParallel = null;
	protected Point m_pointIntersection = null;
	protected Line m_linePageEdge = null;
	protected Line m_lineCurveLinePoints = null;

	public FlipMathV1(Context context, int left, int top,
			int right, int bottom) {
		super(context, left, top, right, bottom);
	}

	@Override
	public Point getFlipEndPoint() {
		return m_cornerFlipMath.getFlipEndPoint();
	}

	@Override
	protected void checkFlip(float x, float y) {
		m_flip = m_cornerFlipMath.isFlip(x, y);
	}

	@Override
	public void draw(Context context, Canvas canvas, Paint paint,
			Bitmap bitmapFlip, Bitmap bitmapFlipBack, Bitmap bitmapStill) {
		// The clip is applied before the rotation, so it stays in page coordinates while the back
		// fill and its shadow are drawn rotated by the bend angle about the flip corner.
		canvas.save();
		canvas.clipPath(m_flipPath, Region.Op.INTERSECT);
		canvas.rotate(m_cornerFlipMath.getBendRotation(),
				m_pointPageFlipCorner.getX(), m_pointPageFlipCorner.getY());
		if (bitmapFlip != null)
			drawFlipBack(canvas, bitmapFlip);
		// The inner save scopes the shadow's own rotation, so the second restore returns to the
		// unclipped, unrotated canvas before the still page is drawn.
		canvas.save();
		ShadowObject shadowPageBack = m_cornerFlipMath
				.getFlipPageBackShadowObject();
		canvas.rotate(shadowPageBack.angle, shadowPageBack.rotatePoint.getX(),
				shadowPageBack.rotatePoint.getY());
		shadowPageBack.drawable.draw(canvas);
		canvas.restore();
		canvas.restore();
		canvas.save();
		canvas.clipPath(m_stillPath, Region.Op.INTERSECT);
		if (bitmapStill != null)
			canvas.drawBitmap(bitmapStill, 0, 0, paint);
		canvas.save();
		ShadowObject shadowPageFront = m_cornerFlipMath
				.getStillPageShadowObject();
		canvas.rotate(shadowPageFront.angle,
				shadowPageFront.rotatePoint.getX(),
				shadowPageFront.rotatePoint.getY());
		shadowPageFront.drawable.draw(canvas);
		canvas.restore();
		canvas.restore();
		if (bitmapFlip != null) {
			canvas.save();
			// XOR against the flip path exposes the flipping page only outside the curled region;
			// drawing it without this clip would paint over the curl and the still page.
			canvas.clipPath(m_flipPath, Region.Op.XOR);
			canvas.drawBitmap(bitmapFlip, 0, 0, paint);
			canvas.restore();
		}
	}

	/**
	 * Fills the curled back with one colour taken from the flipping bitmap's top-left pixel,
	 * lightened by adding 0x202020 to the packed int.
	 */
	private void drawFlipBack(Canvas canvas, Bitmap bitmapFlip) {
		Paint paint = new Paint();
		// bitmapFlip is not null here: draw checks it first, as it does for the still and flipping
		// page bitmaps.
		int pixel = bitmapFlip.getPixel(0, 0);
		int color = pixel + 0x202020;
		// Whiten the flip back by tinting the pixel on upper left
		if (color > -1)
			color = -1;
		paint.setColor(color);
		// The rectangle is three page sizes wide and tall, offset from the flip corner so it still
		// covers the back after rotation. For a 400x600 page at origin with the corner at
		// (300,500), it spans (-100,-100) to (1100,1700); the flip-path clip trims it.
		float x0 = m_pointPageFlipCorner.getX() - m_rectPage.right;
		float y0 = m_pointPageFlipCorner.getY() - m_rectPage.bottom;
		canvas.drawRect(x0, y0, x0 + m_rectPage.width() * 3, y0
				+ m_rectPage.height() * 3, paint);
	}

	/**
	 * Draws the construction geometry for inspection. The extra side-edge lines and points appear
	 * only when isSideEdgeLinear holds, and the paths are drawn in a second page view over the
	 * lines.
	 */
	private void drawMath(Context context, Canvas canvas) {
		MathPainter painter = new MathPainter(context, canvas);
		drawFlipPage(painter);
		painter.enterPageView(m_rectPage);
		painter.drawLine(m_lineCorner, R.color.lineCorner);
		painter.drawLine(m_lineLimitPerpendicular,
				R.color.lineLimitPerpendicular);
		painter.drawLine(m_linePerpendicular, R.color.linePerpendicular);
		painter.drawPoint(m_pointCrossHorizontalNear, R.color.crossHorizontalNear);
		if (isSideEdgeLinear()) {
			painter.drawPoint(m_pointCrossHorizontalFar, R.color.crossHorizontalFar);
			painter.drawLine(m_lineParallel, R.color.lineParallel);
			painter.drawPoint(m_pointIntersection, R.color.pointIntersection);
			painter.drawPoint(m_pointPageFreeCorner, R.color.pageFreeCorner);
			painter.drawLine(m_linePageEdge, R.color.linePageEdge);
			painter.drawPoint(m_pointPageFreeDrawCorner, R.color.pageFreeDrawCorner);
		}
		else {
			painter.drawPoint(m_pointCrossHorizontalFar, R.color.crossHorizontalFar);
		}
		painter.drawLine(m_lineCurveLinePoints, R.color.lineCurveLinePoints);
		painter.drawPoint(m_pointDownCurveLine, R.color.downCurveLinePoint);
		painter.drawPoint(m_pointUpCurveLine, R.color.upCurveLinePoint);
		painter.drawPoint(m_pointDownCurveBorder, R.color.downCurveBorderPoint);
		painter.drawPoint(m_pointDownCurveCenter, R.color.downCurveCenterPoint);
		painter.drawPoint(m_pointUpCurveBorder, R.color.upCurveBorderPoint);
		painter.drawPoint(m_pointUpCurveCenter, R.color.upCurveCenterPoint);
		painter.exitPageView();

		painter.enterPageView(m_rectPage);		
		painter.drawPath(m_stillPath, R.color.stillPath);
		painter.drawPath(m_flipPath, R.color.flipPath);
		painter.exitPageView();
		
		drawStartTouchPoint(painter);
	}

	@Override
	protected FlippingPage init(float x, float y) {
		super.init(x, y);
		if (x < m_rectPage.width() / 2) {
			if (y < m_rectPage.height() / 2)
				m_cornerFlipMath = new TLFlipMathV1(this);
			else
				m_cornerFlipMath = new BLFlipMathV1(this);
		} else {
			if (y < m_rectPage.height() / 2)
				m_cornerFlipMath = new TRFlipMathV1(this);
			else
				m_cornerFlipMath = new BRFlipMathV1(this);
		}
		// Clears the geometry from the previous gesture so that draw and log never use points or
		// paths built for a different corner.
		m_pointPageFlipCorner = null;
		m_pointPageFreeCorner = null;
		m_pointPageFreeDrawCorner = null;
		m_pointCrossVertical = null;
		m_pointCrossHorizontalFar = null;
		m_pointCrossHorizontalNear = null;
		m_pointDownCurveBorder = null;
		m_pointDownCurveCenter = null;
		m_pointDownCurveLine = null;
		m_pointDownVertexDown = null;
		m_pointDownVertexUp = null;
		m_pointUpCurveBorder = null;
		m_pointUpCurveCenter = null;
		m_pointUpCurveLine = null;
		m_stillPath = null;
		m_flipPath = null;
		return FlippingPage.Current;
	}

	@Override
	protected void resetDrawMath() {
		m_lineLimitPerpendicular = null;
		m_lineCorner = null;
		m_linePerpendicular = null;
		m_lineParallel = null;
		m_pointIntersection = null;
		m_linePageEdge = null;
		m_lineCurveLinePoints = null;
	}
	
	@Override
	protected void calculateFlipPoint() {
		// The flip point follows the touch point with no clamping or offset.
		m_pointFlip = new Point(m_pointTouch);	
	}

	@Override
	protected void calculateFlipCornerPoint() {
		// These hooks only forward to the corner object, so each one requires that init has
		// already chosen it.
		m_cornerFlipMath.calculatePageFlipCornerPoint();
	}
	
	@Override
	protected void calculatePagePoints() {
		m_cornerFlipMath.calculatePagePoints();
	}

	@Override
	protected void calculateBendPoints() {
		m_cornerFlipMath.calculateBendPoints();
	}

	@Override
	protected void createPaths() {
		m_cornerFlipMath.createPaths();
	}

	/**
	 * False when the far horizontal cross point equals the free draw corner under Point.equals.
	 * Both must be set, because a null m_pointCrossHorizontalFar throws here.
	 */
	protected boolean isSideEdgeLinear() {
		return !m_pointCrossHorizontalFar.equals(m_pointPageFreeDrawCorner);
	}
	
	@Override
	public void log() {
		super.log();
		// These six points are logged without null checks, unlike the optional curve and vertex
		// points below, which are logged only when present.
		Log.i(null, "PageFlipCorner:" + Float.toString(m_pointPageFlipCorner.getX()) + "," +  Float.toString(m_pointPageFlipCorner.getY()));
		Log.i(null, "PageFreeCorner:" + Float.toString(m_pointPageFreeCorner.getX()) + "," +  Float.toString(m_pointPageFreeCorner.getY()));
		Log.i(null, "PageFreeDrawCorner:" + Float.toString(m_pointPageFreeDrawCorner.getX()) + "," +  Float.toString(m_pointPageFreeDrawCorner.getY()));

		Log.i(null, "CrossVertical:" + Float.toString(m_pointCrossVertical.getX()) + "," +  Float.toString(m_pointCrossVertical.getY()));
		Log.i(null, "CrossHorizontalNear:" + Float.toString(m_pointCrossHorizontalNear.getX()) + "," +  Float.toString(m_pointCrossHorizontalNear.getY()));
		Log.i(null, "CrossHorizontalFar:" + Float.toString(m_pointCrossHorizontalFar.getX()) + "," +  Float.toString(m_pointCrossHorizontalFar.getY()));
		if (m_pointDownVertexUp != null)
			Log.i(null, "DownVertexUp:" + Float.toString(m_pointDownVertexUp.getX()) + "," +  Float.toString(m_pointDownVertexUp.getY()));
		if (m_pointDownVertexDown != null)
			Log.i(null, "DownVertexDown:" + Float.toString(m_pointDownVertexDown.getX()) + "," +  Float.toString(m_pointDownVertexDown.getY()));
		if (m_pointDownCurveBorder != null)
			Log.i(null, "DownCurveBorder:" + Float.toString(m_pointDownCurveBorder.getX()) + "," +  Float.toString(m_pointDownCurveBorder.getY()));
		if (m_pointDownCurveCenter != null)
			Log.i(null, "DownCurveCenter:" + Float.toString(m_pointDownCurveCenter.getX()) + "," +  Float.toString(m_pointDownCurveCenter.getY()));
		if (m_pointDownCurveLine != null)
			Log.i(null, "DownCurveLine:" + Float.toString(m_pointDownCurveLine.getX()) + "," +  Float.toString(m_pointDownCurveLine.getY()));
		if (m_pointUpCurveBorder != null)
			Log.i(null, "UpCurveBorder:" + Float.toString(m_pointUpCurveBorder.getX()) + "," +  Float.toString(m_pointUpCurveBorder.getY()));
		if (m_pointUpCurveCenter != null)
			Log.i(null, "UpCurveCenter:" + Float.toString(m_pointUpCurveCenter.getX()) + "," +  Float.toString(m_pointUpCurveCenter.getY()));
		if (m_pointUpCurveLine != null)
			Log.i(null, "UpCurveLine:" + Float.toString(m_pointUpCurveLine.getX()) + "," +  Float.toString(m_pointUpCurveLine.getY()));

	}

}
