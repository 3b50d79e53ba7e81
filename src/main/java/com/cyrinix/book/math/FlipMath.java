/*
 * Holds the abstract geometry for a page-flip gesture: the page rectangle, the first touch, the
 * current touch and the derived flip point, with subclasses computing the corner, page, bend
 * points and paths. A gesture starts with startFlip, which sizes the page and seeds the touch
 * points through init. Each later move goes through trackFlip, and both methods recompute
 * everything via calculatePoints. setFlipPoint places the flip point directly and reruns only the
 * steps after it. create always returns the V2 implementation.
 */
package com.cyrinix.book.math;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.cyrinix.book.R;
import com.cyrinix.book.math.v2.FlipMathV2;

public abstract class FlipMath{
    public static final boolean DRAW_MATH = false;
    public static final boolean HARDWARE_ACCELERATION = true;
    protected static final boolean DRAW_MATH_FINGER = false;
    protected static final boolean DRAW_MATH_PAGE = true;
    public static final boolean DRAW_MATH_PATH = true;
    public static final boolean AUTO_FLIP_STEPPING = false;

    public static final int[] stillColors = {0x444444, 0xB0444444, 0xB0444444};
    public static final int[] flipColors = {0x555555, 0xB0555555};
    public static final int[] edgeColors = {0x555555, 0xB0555555};

    public enum FlippingPage {None, Current, Next}

    ;
    private static final int START_FLIP_THRESHOLD = 20;

    public Rect m_rectPage = null;
    public com.cyrinix.book.math.Point m_pointStartTouch = null;
    public Point m_pointTouch = null;
    public Point m_pointFlip = null;

    protected boolean m_flip = false;
    protected float m_flipThreshold;

    protected FlipMath(Context context, int left, int top, int right, int bottom) {
        m_rectPage = new Rect(left, top, right, bottom);
        // Converts 20 density-independent pixels to screen pixels; at density 2.0 the threshold is
        // 40.
        m_flipThreshold = START_FLIP_THRESHOLD * context.getResources().getDisplayMetrics().density;
    }

    public FlippingPage startFlip(float X, float Y, int pageWidth, int pageHeight) {
        FlippingPage retPage = null;

        // Only right and bottom move, so the page keeps its top-left corner and takes the given
        // size.
        m_rectPage.right = m_rectPage.left + pageWidth;
        m_rectPage.bottom = m_rectPage.top + pageHeight;

        retPage = init(X, Y);
        calculatePoints();

        return retPage;
    }

    public boolean trackFlip(float x, float y) {

        // checkFlip runs before m_pointTouch takes the new coordinates, so at that moment the
        // field still holds the previous touch.
        checkFlip(x, y);
        try {
            m_pointTouch.setX(x);
            m_pointTouch.setY(y);
        } catch (Exception e) {
            Log.e(e.getMessage(), e.getMessage(), e);
        }
        calculatePoints();

        return true;
    }

    public Point getFlipPoint() {
        return m_pointFlip;
    }

    public abstract Point getFlipEndPoint();

    public void setFlipPoint(float x, float y) {
        if (m_pointFlip != null) {
            m_pointFlip.setX(x);
            m_pointFlip.setY(y);
        }

        // calculateFlipPoint is skipped so the given point is kept. The remaining steps run in the
        // same order as in calculatePoints.
        calculateFlipCornerPoint();
        calculatePagePoints();
        calculateBendPoints();
        createPaths();
    }

    public boolean isFlip() {
        return m_flip;
    }

    public void drawStaticPage(Context context, Canvas canvas) {
        MathPainter painter = new MathPainter(context, canvas);

        painter.enterPageView(m_rectPage);
        painter.drawRect(m_rectPage.left, m_rectPage.top, m_rectPage.right, m_rectPage.bottom, R.color.staticPage);
        painter.exitPageView();
    }

    protected void drawFlipPage(MathPainter painter) {
        painter.enterPageView(m_rectPage);
        painter.drawRect(m_rectPage.left, m_rectPage.top, m_rectPage.right, m_rectPage.bottom, R.color.flipPage);
        painter.exitPageView();
    }

    protected void drawStartTouchPoint(MathPainter painter) {
        // The cross is drawn twice, once in raw canvas coordinates and once inside the scaled page
        // view.
        painter.drawCross(m_pointStartTouch, 30, R.color.startTouchPoint);

        painter.enterPageView(m_rectPage);
        painter.drawCross(m_pointStartTouch, 30, R.color.startTouchPoint);
        painter.exitPageView();
    }

    public abstract void draw(Context context, Canvas canvas, Paint paint, Bitmap bitmapFlip, Bitmap bitmapFlipBack, Bitmap bitmapStill);

    public static FlipMath create(Context context, int left, int top, int right, int bottom) {
        return new FlipMathV2(context, left, top, right, bottom);
    }

    protected FlippingPage init(float X, float Y) {
        // These are separate Point objects because trackFlip moves m_pointTouch in place while the
        // start touch has to stay put.
        m_pointStartTouch = new Point(X, Y);
        m_pointTouch = new Point(X, Y);
        // Clearing the flip point and the flag makes each gesture start unflipped; the returned
        // page is always Current.
        m_pointFlip = null;
        m_flip = false;

        return FlippingPage.Current;
    }

    protected abstract void resetDrawMath();

    protected abstract void checkFlip(float x, float y);

    protected abstract void calculateFlipPoint();

    protected abstract void calculateFlipCornerPoint();

    protected abstract void calculatePagePoints();

    protected abstract void calculateBendPoints();

    protected abstract void createPaths();

    protected void calculatePoints() {
        // The subclass steps run in this fixed order, flip point first and paths last, so a later
        // step can read fields filled by the earlier ones.
        resetDrawMath();
        calculateFlipPoint();
        calculateFlipCornerPoint();
        calculatePagePoints();
        calculateBendPoints();
        createPaths();
    }

    public float getDistance(float x, float y) {
        // Returns the Euclidean length of the vector (x, y); for 3 and 4 it gives 5.
        return (float) Math.sqrt(x * x + y * y);
    }

    public float getDistance(Point pointA, Point pointB) {
        float x = 0;
        float y = 0;

        // A null point is logged instead of thrown, and any component not computed yet stays 0;
        // with both unset, the distance is 0.
        try {
            x = Math.abs(pointB.getX() - pointA.getX());
            y = Math.abs(pointB.getY() - pointA.getY());
        } catch (Exception e) {
            Log.e(e.getMessage(), e.getMessage(), e);
        }

        return getDistance(x, y);
    }

    public float getDistance(Point point, Line line) {
        // Drops a perpendicular from the point onto the line and measures to where it meets the
        // line, which gives the shortest distance.
        Line perpendicular = line.getPerpendicularLine(point);
        Point crossPoint = perpendicular.getIntersectionPoint(line);

        return getDistance(point, crossPoint);
    }

    public void log() {
        Log.i(null, "PageWidth:" + Float.toString(m_rectPage.width()));
        Log.i(null, "PageHeight:" + Float.toString(m_rectPage.height()));
        Log.i(null, "FlipPoint:" + Float.toString(m_pointFlip.getX()) + "," + Float.toString(m_pointFlip.getY()));
    }
}
