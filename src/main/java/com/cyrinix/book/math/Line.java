/*
 * A 2D line stored as y = kx + b, or as x = vb when vertical, with the intersections,
 * perpendiculars, parallels and angles the flip geometry needs. For a non-vertical line m_vb holds
 * the x-intercept, which is NaN when the line is horizontal. For a vertical line k and b are NaN.
 * Equality compares each field with MathUtils.isEqual plus the vertical flag.
 */
package com.cyrinix.book.math;

import com.cyrinix.book.util.MathUtils;

public class Line {

    /* y = kx + b */
    private float m_k;
    private float m_b;

    /* x = vb */
    private float m_vb;
    private boolean m_vertical;

    /**
     * Blank line whose fields getPerpendicularLine fills in directly; it is non-vertical.
     */
    private Line() {

        m_k = 0f;
        m_b = 0f;
        m_vb = Float.NaN;
        m_vertical = false;
    }

    public Line(float x1, float y1, float x2, float y2) {

        // Points whose x values MathUtils.isEqual treats as equal make a vertical line through x1.
        if (!MathUtils.isEqual(x1, x2)) {

            /* y = kx + b */
            m_k = (y2 - y1) / (x2 - x1);
            // For (0,1) and (2,5): k = 2, b = (2·1 − 0·5)/2 = 1, and vb = (0·5 − 2·1)/(5 − 1) =
            // −0.5, where y = 2x + 1 crosses zero.
            m_b = (x2 * y1 - x1 * y2) / (x2 - x1);

            if (!MathUtils.isEqual(y1, y2)) {

                /* x where y = 0 */
                m_vb = (x1 * y2 - x2 * y1) / (y2 - y1);
            } else {

                m_vb = Float.NaN;
                m_vertical = false;
            }

        } else {

            /* y = kx + b */
            m_k = Float.NaN;
            m_b = Float.NaN;

            /* x = vb */
            m_vb = x1;
            m_vertical = true;
        }
    }

    public Line(Point p1, Point p2) {

        this(p1.getX(), p1.getY(), p2.getX(), p2.getY());
    }

    private Line(Line l) {

        m_k = l.m_k;
        m_b = l.m_b;

        m_vb = l.m_vb;
        m_vertical = l.m_vertical;
    }

    @Override
    public boolean equals(Object o) {

        boolean b = false;

        if (o instanceof Line) {

            Line line = (Line) o;
            b = true;
            b &= MathUtils.isEqual(m_k, line.m_k) && MathUtils.isEqual(m_b, line.m_b);
            b &= MathUtils.isEqual(m_vb, line.m_vb);
            b &= m_vertical == line.m_vertical;
        }

        return b;
    }

    /**
     * @return angle to the x axis in degrees
     */
    public float getAngle() {

        float angle;

        if (m_vertical) {
            angle = 90f;
        } else {
            // atan keeps the result strictly between −90 and 90; k = 1 gives 45, and vertical
            // lines are fixed at 90.
            angle = (float) (Math.atan(m_k) * 180 / Math.PI);
        }

        return angle;
    }

    public float getIntersectionAngle(Line line) {

        // Plain difference, not reduced to the acute angle: 80 and −80 give 160.
        float angle = Math.abs(getAngle() - line.getAngle());

        return angle;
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

    /**
     * x = vb for a vertical line, otherwise x = (y - b) / k
     */
    public float getXbyY(float y) {

        float x;

        if (m_vertical) {

            x = m_vb;

        } else if (m_k != 0f) {

            x = (y - m_b) / m_k;

        } else {

            // A horizontal line has no single x for a given y.
            x = Float.NaN;
        }

        return x;
    }

    /**
     * y = kx + b
     */
    public float getYbyX(float x) {

        float y;

        if (m_vertical) {

            y = Float.NaN;

        } else {

            y = m_k * x + m_b;
        }

        return y;
    }

    public Point getIntersectionPoint(Line line) {

        float x;
        float y;
        // Lines with equal slopes give a point with both coordinates NaN.
        if (!MathUtils.isEqual(m_k, line.m_k)) {

            if (m_vertical && !line.m_vertical) {

                x = m_vb;
                y = line.getYbyX(x);

            } else if (!m_vertical && line.m_vertical) {

                x = line.m_vb;
                y = getYbyX(x);

            } else {

                // y = 2x + 1 and y = −x + 4 give x = (1 − 4)/(−1 − 2) = 1 and y = 3.
                x = (m_b - line.m_b) / (line.m_k - m_k);
                y = getYbyX(x);
            }


        } else {

            x = Float.NaN;
            y = Float.NaN;
        }

        return new Point(x, y);
    }

    public Line getPerpendicularLine(float x, float y) {

        if (m_vertical) {

            // A vertical line's perpendicular is horizontal through (x, y), built from two points
            // with equal y.
            return new Line(x, y, x - 1f, y);
        }

        if (MathUtils.isEqual(m_k, 0f)) {

            // A horizontal line's perpendicular is vertical through x.
            return new Line(x, y, x, y - 1f);
        }

        Line line = new Line();
        // Slopes multiply to −1: for k = 2 at (1, 1), k' = −0.5, b = 1.5 and the x-intercept is 3.
        line.m_k = -1 / m_k;
        line.m_b = y - line.m_k * x;
        line.m_vb = -line.m_b / line.m_k;

        return line;
    }

    public Line getPerpendicularLine(Point p) {

        return getPerpendicularLine(p.getX(), p.getY());
    }

    public Line getParallelLine(float x, float y) {

        Line line = new Line(this);

        if (line.m_vertical) {

            line.m_vb = x;
            return line;
        }

        // Keeps the slope and passes through (x, y): y = 2x + 1 through (0, 3) gives b = 3 and vb
        // = −1.5.
        line.m_b = y - line.m_k * x;
        // A horizontal line keeps its NaN x-intercept.
        if (!Float.isNaN(line.m_vb))
            line.m_vb = -line.m_b / line.m_k;
        return line;
    }

    public Line getParallelLine(Point p) {

        return getParallelLine(p.getX(), p.getY());
    }
}
