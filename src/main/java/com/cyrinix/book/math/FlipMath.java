/*
 * Abstract geometry for a page-flip gesture. It keeps the page rectangle and the start, current
 * and flip points, and on each touch step it re-runs a fixed chain of subclass calculations: flip
 * point, flip corner, page points, bend points, paths. create returns the FlipMathV2 subclass.
 * startFlip has to come first, since it creates the touch points that trackFlip and the
 * calculations read. setFlipPoint moves the flip point directly and reruns only the steps after
 * it; debug drawing goes through MathPainter.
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

public abstract class FlipMath {

    public final static boolean DRAW_MATH = false;
    public final static boolean DRAW_MATH_PATH = true;

    public final static boolean HARDWARE_ACCELERATION = true;
    public final static int[] stillColors = {0x444444, 0xb3444444, 0xb3444444};
    public final static int[] flipColors = {0x555555, 0xb3555555};
    public final static int[] edgeColors = {0x555555, 0xb3555555};

    public enum FlippingPage {None, Current, Next}

    protected static final boolean DRAW_MATH_FINGER = false;
    protected static final boolean DRAW_MATH_PAGE = true;
    public static final boolean AUTO_FLIP_STEPPING = false;

    /**
     * In density-independent units; the constructor scales it, so a density of 2.0 gives 40 px.
     */
    private final static int START_FLIP_THRESHOLD = 20;

    public Rect m_rectPage = null;
    public Point m_pointStartTouch = null;
    public Point m_pointTouch = null;
    /**
     * Stays null until a subclass's calculateFlipPoint sets it; init clears it for each new
     * gesture.
     */
    public Point m_pointFlip = null;

    protected boolean m_flip = false;

    protected float m_flipThreshold;

    protected FlipMath(Context context, int pageLeft, int pageTop, int pageRight, int pageBottom) {

        m_rectPage = new Rect(pageLeft, pageTop, pageRight, pageBottom);

        float density = context.getResources().getDisplayMetrics().density;
        m_flipThreshold = density * START_FLIP_THRESHOLD;

    }

    public static FlipMath create(Context context, int pageLeft, int pageTop, int pageRight, int pageBottom) {

        return new FlipMathV2(context, pageLeft, pageTop, pageRight, pageBottom);
    }

    /**
     * Starts a gesture at (x, y). m_flip stays false until the subclass checkFlip sets it, and
     * this base always reports the current page as flipping.
     */
    protected FlippingPage init(float x, float y) {
        m_pointStartTouch = new Point(x, y);
        m_pointTouch = new Point(x, y);
        m_pointFlip = null;
        m_flip = false;

        return FlippingPage.Current;
    }

    public FlippingPage startFlip(float x, float y, int width, int height) {
        // Page size is reset from its fixed left/top corner at each start: left 0 and width 1080
        // give right 1080.
        m_rectPage.right = m_rectPage.left + width;
        m_rectPage.bottom = m_rectPage.top + height;
        FlippingPage page = init(x, y);
        calculatePoints();
        return page;
    }

    public boolean trackFlip(float x, float y) {
        boolean flipContinue = true;
        // checkFlip runs before m_pointTouch is updated, so it can still compare the new
        // coordinates with the previous touch.
        checkFlip(x, y);
        try {
            // If trackFlip comes before startFlip, the null touch point throws here; the error is
            // logged and the calculations still run.
            m_pointTouch.setX(x);
            m_pointTouch.setY(y);
        } catch (Exception e) {
            Log.e(e.getMessage(), e.getMessage(), e);
        }
        calculatePoints();
        // This base never ends a flip; the result is always true.
        return flipContinue;

    }


    protected abstract void checkFlip(float x, float y);

    public Point getFlipPoint() {
        return m_pointFlip;
    }

    public void setFlipPoint(float x, float y) {

        if (m_pointFlip != null) {
            m_pointFlip.setX(x);
            m_pointFlip.setY(y);
        }

        // Skips resetDrawMath and calculateFlipPoint, so the given flip point is kept; if
        // m_pointFlip is null the coordinates are dropped but the later steps still run.
        calculateFlipCornerPoint();
        calculatePagePoints();
        calculateBendPoints();
        createPaths();

    }

    public abstract Point getFlipEndPoint();

    public boolean isFlip() {
        return m_flip;
    }

    public void drawStaticPage(Context context, Canvas canvas) {

        MathPainter mp = new MathPainter(context, canvas);

        mp.enterPageView(m_rectPage);
        mp.drawRect(m_rectPage.left, m_rectPage.top,
                m_rectPage.right, m_rectPage.bottom,
                R.color.staticPage);
        mp.exitPageView();

    }

    public abstract void draw(Context context, Canvas canvas, Paint paint,
                              Bitmap bitmap1, Bitmap bitmap2, Bitmap bitmap3);

    protected void drawFlipPage(MathPainter mp) {
        mp.enterPageView(m_rectPage);
        mp.drawRect(m_rectPage.left, m_rectPage.top,
                m_rectPage.right, m_rectPage.bottom,
                R.color.flipPage);
        mp.exitPageView();
    }

    protected void drawStartTouchPoint(MathPainter mp) {
        // Drawn twice: once in plain canvas coordinates and once inside the scaled page view.
        mp.drawCross(m_pointStartTouch, 30, R.color.startTouchPoint);

        mp.enterPageView(m_rectPage);
        mp.drawCross(m_pointStartTouch, 30, R.color.startTouchPoint);
        mp.exitPageView();
    }

    protected abstract void resetDrawMath();


    protected abstract void calculateFlipPoint();

    protected abstract void calculateFlipCornerPoint();

    protected abstract void calculatePagePoints();

    protected abstract void calculateBendPoints();


    /**
     * Clears the debug drawing state, then runs every step; setFlipPoint repeats this chain from
     * the flip corner on.
     */
    protected void calculatePoints() {
        resetDrawMath();

        calculateFlipPoint();
        calculateFlipCornerPoint();
        calculatePagePoints();
        calculateBendPoints();
        createPaths();
    }

    protected abstract void createPaths();


    /**
     * Length of the vector (x, y): (3, 4) gives 5.
     */
    public float getDistance(float x, float y) {
        float distance;
        float xLength = x * x;
        float yLength = y * y;
        distance = (float) Math.sqrt(xLength + yLength);

        return distance;
    }

    public float getDistance(Point p1, Point p2) {
        float x = 0, y = 0;
        try {
            // If either point is null, the exception leaves both components at 0, so the distance
            // is 0.
            x = Math.abs(p2.getX() - p1.getX());
            y = Math.abs(p2.getY() - p1.getY());
        } catch (Exception e) {
            Log.e(e.getMessage(), e.getMessage(), e);
        }
        return getDistance(x, y);
    }

    public float getDistance(Point point, Line line) {
        // Distance to the foot of the perpendicular: point (0, 5) and the line y = 0 meet at (0,
        // 0), giving 5.
        Line perp = line.getPerpendicularLine(point);
        Point cross = perp.getIntersectionPoint(line);
        return getDistance(point, cross);
    }

    public void log() {
        Log.i(null, "PageWidth:" + Float.toString(m_rectPage.width()));
        Log.i(null, "PageHeight:" + Float.toString(m_rectPage.height()));
        // Needs m_pointFlip to be set, or this throws.
        Log.i(null, "FlipPoint:" + Float.toString(m_pointFlip.getX()) + "," + Float.toString(m_pointFlip.getY()));

    }

}
