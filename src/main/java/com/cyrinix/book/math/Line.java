/*
 * Represents a straight line in slope-intercept form y = kx + b, with vertical lines held as x =
 * vb and their k and b set to NaN. Lines are built from two points or derived from another line as
 * a perpendicular or parallel through a point, and they can be intersected with each other. A
 * quantity that does not exist is stored as NaN, and NaN arithmetic carries it into results such
 * as Point coordinates.
 */
package com.cyrinix.book.math;

import com.cyrinix.book.util.MathUtils;

public class Line {
    private float m_k;
    private float m_b;
    /**
     * Holds the x where a sloped line meets y = 0, NaN for a horizontal line, and the line's own x
     * for a vertical line.
     */
    private float m_vb;
    private boolean m_vertical;

    private Line() {
        m_k = 0;
        m_b = 0;
        m_vb = Float.NaN;
        m_vertical = false;
    }

    public Line(float startX, float startY, float endX, float endY) {
        if (!MathUtils.isEqual(startX, endX)) {
            // Through (0,2) and (2,6): k = 2, b = (2*2 - 0*6)/2 = 2 and vb = (0*6 - 2*2)/4 = -1,
            // so the line is y = 2x + 2 and crosses the x axis at -1.
            m_k = (endY - startY) / (endX - startX);
            m_b = (endX * startY - startX * endY) / (endX - startX);
            if (!MathUtils.isEqual(startY, endY)) {
                m_vb = (startX * endY - endX * startY) / (endY - startY);
            } else {
                m_vb = Float.NaN;
                m_vertical = false;
            }
        } else {
            m_k = 0f / 0f;
            m_b = 0f / 0f;
            m_vb = startX;
            m_vertical = true;
        }
    }

    public Line(Point start, Point end) {
        this(start.getX(), start.getY(), end.getX(), end.getY());
    }

    private Line(Line rhs) {
        m_k = rhs.m_k;
        m_b = rhs.m_b;
        m_vb = rhs.m_vb;
        m_vertical = rhs.m_vertical;
    }

    public boolean equals(Object obj) {
        boolean result = false;

        if (obj instanceof Line) {
            Line line = (Line) obj;

            result = MathUtils.isEqual(m_k, line.m_k) && MathUtils.isEqual(m_b, line.m_b);
            result = result && MathUtils.isEqual(m_vb, line.m_vb);
            result = result && m_vertical == line.m_vertical;
        }

        return result;
    }

    public float getAngle() {
        // Gives degrees between -90 and 90 from the slope; a vertical line gives 90.
        return m_vertical ? 90.0f : (float) (Math.atan(m_k) * 180 / Math.PI);
    }

    public float getIntersectionAngle(Line line) {
        // This is a plain difference, not folded into 0 to 90: slopes 1 and -1 give 90, and angles
        // of 80 and -80 give 160.
        return Math.abs(getAngle() - line.getAngle());
    }

    public float getB() {
        return m_b;
    }

    public float getK() {
        return m_k;
    }

    public float getVB() {
        return m_vb;
    }

    public float getXbyY(float y) {
        // A horizontal line gives NaN because no single x exists for it.
        return m_vertical ? m_vb : (m_k==0 ? Float.NaN : ((y - m_b) / m_k) );
    }

    public float getYbyX(float x) {
        return m_vertical ? Float.NaN : m_k * x + m_b;
    }

    public Point getIntersectionPoint(Line line) {
        float x = Float.NaN;
        float y = Float.NaN;

        if (MathUtils.isEqual(m_k, line.m_k)) {
            // parallel lines: no intersection, the point stays NaN
        } else if (m_vertical && !line.m_vertical) {
            x = m_vb;
            y = line.getYbyX(x);
        } else if (!m_vertical && line.m_vertical) {
            x = line.m_vb;
            y = getYbyX(x);
        } else {
            // For y = 2x + 2 and y = -x + 5, x = (2 - 5)/(-1 - 2) = 1 and y = 4. Two vertical
            // lines give a NaN point whether the first branch or this one handles them, because
            // their k and b are NaN.
            x = (m_b - line.m_b) / (line.m_k - m_k);
            y = getYbyX(x);
        }

        return new Point(x, y);
    }

    public Line getPerpendicularLine(float x, float y) {
        Line line = null;

        // The perpendicular of a vertical line is horizontal and that of a horizontal line is
        // vertical, each built from the point and a neighbouring point one unit away.
        if (m_vertical) {
            line = new Line(x, y, x - 1, y);
        } else if (MathUtils.isEqual(m_k, 0.0f)) {
            line = new Line(x, y, x, y - 1);
        } else {
            // Slope -1/k; for example k = 2 gives -0.5 through the point. vb is its x-intercept.
            line = new Line();
            line.m_k = -1.0f / m_k;
            line.m_b = y - line.m_k * x;
            line.m_vb = line.getXbyY(0);
        }

        return line;
    }

    public Line getPerpendicularLine(Point point) {
        return getPerpendicularLine(point.getX(), point.getY());
    }

    public Line getParallelLine(float x, float y) {
        // Copies the slope and the vertical flag, then moves only the offset: vb for a vertical
        // line, otherwise b and the x-intercept.
        Line line = new Line(this);

        if (line.m_vertical) {
            line.m_vb = x;
        } else {
            line.m_b = y - line.m_k * x;
            line.m_vb = line.getXbyY(0);
        }

        return line;
    }

    public Line getParallelLine(Point point) {
        return getParallelLine(point.getX(), point.getY());
    }
}
