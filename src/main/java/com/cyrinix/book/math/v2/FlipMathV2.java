/*
 * Drives the page-turn math by handing each geometry step to one part strategy, chosen from where
 * and how the drag moves. init clears the chosen part and the shared points. trackFlip picks a
 * part once the finger has moved far enough. The calculate and createPaths overrides then forward
 * to that part, which writes this object's protected point and path fields. draw reads those paths
 * and the part's shadow objects to compose the turned page's back, the still page and the page
 * beneath. Until a part is chosen, the delegating methods do nothing and draw paints nothing.
 */
package com.cyrinix.book.math.v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.util.Log;

import com.cyrinix.book.LibraryApplication;
import com.cyrinix.book.R;
import com.cyrinix.book.math.FlipMath;
import com.cyrinix.book.math.Line;
import com.cyrinix.book.math.MathPainter;
import com.cyrinix.book.math.Point;
import com.cyrinix.book.util.ShadowObject;

@SuppressWarnings("unused")
public class FlipMathV2 extends FlipMath {
    /**
     * Geometry shared with the part strategies, which read and write these fields directly; init
     * sets them back to null for each new drag.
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
     * Area of the page that stays unturned; draw clips the still bitmap to it.
     */
    protected Path m_stillPath = null;

    /**
     * Area the turning page covers; draw clips the page back to it and shows the page beneath
     * outside it.
     */
    protected Path m_flipPath = null;

    /**
     * These lines, the point and both paths are cleared by resetDrawMath rather than by init.
     */
    protected Point m_pointEdgeKeep = null;

    protected Line m_lineTouch = null;

    protected Line m_lineTouchPerpendicular = null;

    protected Line m_lineTouchParallel = null;
    protected Line m_lineLimitPerpendicular = null;

    protected Line m_lineCorner = null;
    protected Line m_linePerpendicular = null;

    protected Line m_lineParallel = null;
    protected Point m_pointIntersection = null;
    protected Line m_linePageEdge = null;

    protected Line m_lineCurveLinePoints = null;

    /**
     * Part chosen by selectPart for the current drag; it stays null until the drag passes the flip
     * threshold.
     */
    private PartFlipMathV2 m_partFlipMath = null;

    private TLPartFlipMathV2 m_tlPartFlipMath;
    private TRPartFlipMathV2 m_trPartFlipMath;
    private VRPartFlipMathV2 m_vrPartFlipMath;
    private BLPartFlipMathV2 m_blPartFlipMath;
    private BRPartFlipMathV2 m_brPartFlipMath;
    private CLPartFlipMathV2 m_clPartFlipMath;

    /**
     * x of the page's horizontal middle, e.g. 150 for a page from 0 to 300.
     */
    private int m_thresholdX;

    /**
     * Each part keeps a reference to this object, so one instance of every part is built here and
     * reused across drags.
     */
    public FlipMathV2(final Context context, final int left, final int top, final int right, final int bottom) {
        super(context, left, top, right, bottom);
        m_thresholdX = m_rectPage.left + m_rectPage.width() / 2;

        m_tlPartFlipMath = new TLPartFlipMathV2(this);
        m_trPartFlipMath = new TRPartFlipMathV2(this);
        m_vrPartFlipMath = new VRPartFlipMathV2(this);
        m_blPartFlipMath = new BLPartFlipMathV2(this);
        m_brPartFlipMath = new BRPartFlipMathV2(this);
        m_clPartFlipMath = new CLPartFlipMathV2(this);
    }

    @Override
    public boolean trackFlip(float x, float y) {
        // Once a part has been chosen, every later move counts as flipping. Before that, the
        // finger must travel at least m_flipThreshold from the start point.
        boolean flipping = m_partFlipMath != null || (getDistance(new Point(x, y), m_pointStartTouch) >= m_flipThreshold);
        // The part is chosen again on every move, so it can change within one drag as the finger's
        // y crosses the start y.
        if (flipping) {
            selectPart(x, y);
        }
        super.trackFlip(x, y);
        return flipping;
    }

    /**
     * Falls back to the current flip point when no part has been chosen.
     */
    @Override
    public Point getFlipEndPoint() {
        return (m_partFlipMath != null) ? m_partFlipMath.getFlipEndPoint() : m_pointFlip;
    }

    /**
     * Leaves m_flip unchanged until a part exists.
     */
    @Override
    protected void checkFlip(float x, float y) {
        if (m_partFlipMath != null) {
            m_flip = m_partFlipMath.isFlip(x, y);
        }
    }

    /**
     * Paints three layers, each inside its own save/restore. The still page is drawn after the
     * page back, so where m_stillPath overlaps m_flipPath the still page covers the back. Each
     * clip is set before the rotations, so it stays in page coordinates while only the bitmaps and
     * shadows turn.
     */
    @Override
    public void draw(Context context, Canvas canvas, Paint imgPaint, Bitmap bitmapFlip, Bitmap bitmapFlipBack, Bitmap bitmapStill) {
        if (m_partFlipMath != null) {
            // draw flip page back
            canvas.save();
            canvas.clipPath(m_flipPath, Region.Op.INTERSECT);
            canvas.rotate(m_partFlipMath.getBendRotation(), m_pointPageFlipCorner.getX(), m_pointPageFlipCorner.getY());

            // The fill comes first so that any area the back bitmap leaves bare shows the page
            // back color.
            canvas.drawColor(LibraryApplication.getInstance().getPageBackColor());
            final Point pointFlipBackPoint = m_partFlipMath.getFlipPageBackPoint();
            // A failing bitmap draw is only logged, and the shadow is still drawn.
            try {
                canvas.drawBitmap(bitmapFlipBack, pointFlipBackPoint.getX(), pointFlipBackPoint.getY(), null);
            } catch (Exception e) {
                Log.e(e.getMessage(), e.getMessage(), e);
            }

            ShadowObject shadowObject = m_partFlipMath.getFlipPageBackShadowObject();
            // This rotation adds to the bend rotation because both happen inside the same save.
            canvas.rotate(shadowObject.angle, shadowObject.rotatePoint.getX(), shadowObject.rotatePoint.getY());
            shadowObject.drawable.draw(canvas);

            canvas.restore();


            // draw still page
            canvas.save();
            canvas.clipPath(m_stillPath, Region.Op.INTERSECT);
            if (bitmapStill != null) {
                canvas.drawBitmap(bitmapStill, 0, 0, imgPaint);
            }

            shadowObject = m_partFlipMath.getStillPageShadowObject();
            canvas.rotate(shadowObject.angle, shadowObject.rotatePoint.getX(), shadowObject.rotatePoint.getY());
            shadowObject.drawable.draw(canvas);
            canvas.restore();

            // draw background bitmap
            canvas.save();
            // XOR against the current clip keeps only the area outside m_flipPath, where the page
            // beneath shows.
            canvas.clipPath(m_flipPath, Region.Op.XOR);
            if (bitmapFlip != null) {
                canvas.drawBitmap(bitmapFlip, 0, 0, imgPaint);
            }

            // The nested saves keep each shadow's clip and rotation from leaking into the next,
            // while both shadows stay inside the XOR clip.
            shadowObject = m_partFlipMath.getSideEdgeShadowObject();
            if (shadowObject != null) {
                canvas.save();
                canvas.clipPath(shadowObject.path, Region.Op.INTERSECT);
                canvas.rotate(shadowObject.angle, shadowObject.rotatePoint.getX(), shadowObject.rotatePoint.getY());
                shadowObject.drawable.draw(canvas);
                canvas.restore();
            }

            shadowObject = m_partFlipMath.getEdgeShadowObject();
            if (shadowObject != null) {
                canvas.save();
                canvas.clipPath(shadowObject.path, Region.Op.INTERSECT);
                canvas.rotate(shadowObject.angle, shadowObject.rotatePoint.getX(), shadowObject.rotatePoint.getY());
                shadowObject.drawable.draw(canvas);
                canvas.restore();
            }
            canvas.restore();
        }
    }

    /**
     * Paints the construction lines, points and both paths in their own colors over the page, then
     * marks the start touch.
     */
    @SuppressWarnings("unused")
    private void drawMath(Context context, Canvas canvas) {
        MathPainter mathPainter = new MathPainter(context, canvas);

        drawFlipPage(mathPainter);

        mathPainter.enterPageView(m_rectPage);

        mathPainter.drawLine(m_lineCorner, R.color.lineCorner);
        mathPainter.drawLine(m_linePerpendicular, R.color.linePerpendicular);

        mathPainter.drawPoint(m_pointCrossHorizontalNear, R.color.crossHorizontalNear);

        mathPainter.drawLine(m_lineCurveLinePoints, R.color.lineCurveLinePoints);
        mathPainter.drawPoint(m_pointDownCurveLine, R.color.downCurveLinePoint);
        mathPainter.drawPoint(m_pointUpCurveLine, R.color.upCurveLinePoint);

        mathPainter.drawPoint(m_pointDownCurveBorder, R.color.downCurveBorderPoint);
        mathPainter.drawPoint(m_pointDownCurveCenter, R.color.downCurveCenterPoint);
        mathPainter.drawPoint(m_pointUpCurveBorder, R.color.upCurveBorderPoint);
        mathPainter.drawPoint(m_pointUpCurveCenter, R.color.upCurveCenterPoint);

        mathPainter.exitPageView();

        mathPainter.enterPageView(m_rectPage);
        mathPainter.drawPath(m_stillPath, R.color.stillPath);
        mathPainter.drawPath(m_flipPath, R.color.flipPath);
        mathPainter.exitPageView();

        drawStartTouchPoint(mathPainter);
    }

    /**
     * Clears the part and every geometry point for the new drag, then picks the page. A start left
     * of m_thresholdX turns to the Next page and any other start to the Current one; with a page
     * from 0 to 300, start x 100 gives Next.
     */
    @Override
    protected FlippingPage init(float x, float y) {
        super.init(x, y);

        m_partFlipMath = null;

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

        return (m_pointStartTouch.getX() < m_thresholdX) ? FlippingPage.Next : FlippingPage.Current;
    }

    /**
     * Clears only the lines, the edge point and the paths; the other points are reset in init.
     */
    @Override
    protected void resetDrawMath()
    {
        m_pointEdgeKeep = null;

        m_lineTouch = null;
        m_lineTouchPerpendicular = null;
        m_lineTouchParallel = null;
        m_lineLimitPerpendicular = null;

        m_lineCorner = null;
        m_linePerpendicular = null;
        m_lineParallel = null;
        m_pointIntersection = null;
        m_linePageEdge = null;

        m_lineCurveLinePoints = null;

        m_stillPath = null;
        m_flipPath = null;

    }

    /**
     * Each of these steps does nothing until selectPart has chosen a part.
     */
    @Override
    protected void calculateFlipPoint()
    {
        if (m_partFlipMath != null) {
            m_partFlipMath.calculateFlipPoint();
        }
    }

    @Override
    protected void calculateFlipCornerPoint()
    {
        if (m_partFlipMath != null) {
            m_partFlipMath.calculatePageFlipCornerPoint();
        }
    }

    @Override
    protected void calculatePagePoints() {
        if (m_partFlipMath != null) {
            m_partFlipMath.calculatePagePoints();
        }
    }

    @Override
    protected void calculateBendPoints() {
        if (m_partFlipMath != null) {
            m_partFlipMath.calculateBendPoints();
        }
    }

    @Override
    protected void createPaths() {
        if (m_partFlipMath != null) {
            m_partFlipMath.createPaths();
        }
    }

    /**
     * isVertical is true when y differs from the start by less than one pixel. A start in the left
     * half picks the CL part whatever the direction. In the right half, an unchanged y picks VR, a
     * finger above the start picks BR and one below it picks TR. Example: start (250, 400) with
     * the finger now at (200, 380) picks BR.
     */
    private void selectPart(final float x, final float y) {
        final boolean isVertical = Math.abs(y - m_pointStartTouch.getY()) < 1;
        if (m_pointStartTouch.getX() < m_thresholdX) {
            m_partFlipMath = m_clPartFlipMath;
        } else if (isVertical) {
            m_partFlipMath = m_vrPartFlipMath;
        } else {
            if (y < m_pointStartTouch.getY()) {
                m_partFlipMath =  m_brPartFlipMath;
            } else {
                m_partFlipMath =  m_trPartFlipMath;
            }
        }

    }
}
