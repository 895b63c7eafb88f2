/*
 * Mutable 2D float point used by the flip math, compared coordinate by coordinate with
 * MathUtils.isEqual.
 */
package com.cyrinix.book.math;

import com.cyrinix.book.util.MathUtils;

public class Point {

    /**
     * Point with both coordinates NaN.
     */
    public static Point NaP = new Point(Float.NaN, Float.NaN);
    private float m_x;
    private float m_y;

    public Point(float x, float y) {
        m_x = x;
        m_y = y;
    }

    /**
     * Copies the coordinates, so later changes to either point leave the other unchanged.
     */
    public Point(Point p) {

        this(p.m_x, p.m_y);
    }

    @Override
    public boolean equals(Object o) {

        boolean b = false;

        if (o instanceof Point) {

            Point point = (Point) o;
            b = MathUtils.isEqual(m_x, point.m_x) && MathUtils.isEqual(m_y, point.m_y);
        }

        return b;
    }

    @Override
    public String toString() {
        return String.format("X = %f  Y = %f", m_x, m_y);
    }

    public float getX() {
        return m_x;
    }

    public void setX(float x) {
        m_x = x;
    }

    /**
     * Adds a signed offset: x of 10 stepped by −3 becomes 7.
     */
    public void stepX(float step) {
        m_x += step;
    }

    public float getY() {
        return m_y;
    }

    public void setY(float y) {
        m_y = y;
    }

    public void stepY(float step) {
        m_y += step;
    }
}
