package com.cyrinix.book.math.v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;

import com.cyrinix.book.R;
import com.cyrinix.book.math.FlipMath;
import com.cyrinix.book.math.Line;
import com.cyrinix.book.math.MathPainter;
import com.cyrinix.book.math.Point;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Folds the flipping page along the perpendicular bisector of its lifted corner and the flip
 * point. A touch on the right half turns the current page forward; on the left half the previous
 * page, folded over to the left of the spine, is pulled back to the right.
 */
public class FlipMathV2 extends FlipMath {

    /**
     * BookWidget splits forward and backward at half of the full width, before startFlip narrows
     * the page by the side edge.
     */
    private final int m_middleX;
    /**
     * Set in init: true when the touch starts at or left of m_middleX.
     */
    private boolean m_backward;

    /* The page corner that lifts (right edge, top or bottom), the spine point on its row, and
     * where the flip point starts: on the corner, or for a backward turn folded over the spine. */
    private Point m_pointCorner;
    private Point m_pointSpine;
    private Point m_pointFlipStart;

    /**
     * The corners go in order round the page (top-left, top-right, bottom-right, bottom-left).
     * calculateBendPoints walks edge by edge in this order, which keeps the split polygons simple.
     */
    private Point[] m_pagePoints;
    private Point m_pointMiddle;
    private Line m_lineFold;
    private float m_shadowWidth;

    /* The flat part of the flipping page, its folded part in place (where the page beneath shows)
     * and the folded part mirrored across the fold line (where its back shows). */
    private List<Point> m_flatPoints = new ArrayList<>();
    private List<Point> m_foldPoints = new ArrayList<>();
    private List<Point> m_flapPoints = new ArrayList<>();

    /* Rebuilt as new objects, never changed in place, since autoFlip computes them on its own
     * thread while the widget draws. */
    private Path m_pathFlat = new Path();
    private Path m_pathFold = new Path();
    private Path m_pathFlap = new Path();
    private Matrix m_matrixFold = new Matrix();
    /**
     * Null while the page lies flat; otherwise {startX, startY, endX, endY, width}.
     */
    private float[] m_shadowLine = null;

    private final Paint m_paintShadow = new Paint();

    public FlipMathV2(Context context, int pageLeft, int pageTop, int pageRight, int pageBottom) {
        super(context, pageLeft, pageTop, pageRight, pageBottom);

        // The constructor bounds give the full width. For example, 0 and 1080 give 540, with
        // integer division.
        m_middleX = pageLeft + (pageRight - pageLeft) / 2;
    }

    @Override
    protected FlippingPage init(float x, float y) {
        super.init(x, y);

        Rect r = m_rectPage;
        m_backward = x <= m_middleX;

        // A touch above the centre lifts the top corner; on or below it lifts the bottom one.
        float cornerY = y < r.exactCenterY() ? r.top : r.bottom;
        m_pointCorner = new Point(r.right, cornerY);
        m_pointSpine = new Point(r.left, cornerY);
        // A backward start is one page width left of the spine. For example, left 40 and width 500
        // give -460.
        m_pointFlipStart = new Point(m_backward ? r.left - r.width() : r.right, cornerY);

        return m_backward ? FlippingPage.Next : FlippingPage.Current;
    }

    @Override
    protected void checkFlip(float x, float y) {
        float moved = x - m_pointStartTouch.getX();
        // Forward needs the finger to move left, backward to move right, in both cases by more
        // than the threshold.
        m_flip = (m_backward ? moved : -moved) > m_flipThreshold;
    }

    /**
     * A forward turn carries the corner over the spine, a backward one back onto its corner; a
     * spring-back returns it to where it started.
     */
    @Override
    public Point getFlipEndPoint() {
        Rect r = m_rectPage;
        // Forward and flipped, or backward and not flipped, ends over the spine; the other two
        // cases end on the corner.
        boolean overSpine = m_backward ? !m_flip : m_flip;
        return new Point(overSpine ? r.left - r.width() : r.right, m_pointCorner.getY());
    }

    @Override
    protected void resetDrawMath() {
        m_lineFold = null;
        m_pointMiddle = null;
    }

    /**
     * The corner moves with the finger from where it started.
     */
    @Override
    protected void calculateFlipPoint() {
        // The corner keeps its offset from the finger, so the turn can start from a touch anywhere
        // on the half.
        m_pointFlip = new Point(
                m_pointFlipStart.getX() + m_pointTouch.getX() - m_pointStartTouch.getX(),
                m_pointFlipStart.getY() + m_pointTouch.getY() - m_pointStartTouch.getY());
    }

    /**
     * Keeps the corner between the top and bottom edges and within a page width of the spine.
     */
    @Override
    protected void calculateFlipCornerPoint() {
        Rect r = m_rectPage;
        // The y is clamped first. The spine lies on the top or bottom edge, so the scaling below
        // moves toward a point on that edge and keeps y in range.
        m_pointFlip.setY(Math.max(r.top, Math.min(r.bottom, m_pointFlip.getY())));

        float distance = getDistance(m_pointSpine, m_pointFlip);
        // The page cannot reach further than its width from the spine. For example, width 500 and
        // distance 625 give a scale of 0.8.
        if (distance > r.width()) {
            float scale = r.width() / distance;
            m_pointFlip.setX(m_pointSpine.getX() + (m_pointFlip.getX() - m_pointSpine.getX()) * scale);
            m_pointFlip.setY(m_pointSpine.getY() + (m_pointFlip.getY() - m_pointSpine.getY()) * scale);
        }
    }

    @Override
    protected void calculatePagePoints() {
        Rect r = m_rectPage;
        m_pagePoints = new Point[]{
                new Point(r.left, r.top), new Point(r.right, r.top),
                new Point(r.right, r.bottom), new Point(r.left, r.bottom)};
    }

    /**
     * Splits the page along the fold line, the bisector of corner and flip point, where it
     * crosses the page edges, and mirrors the folded part across it.
     */
    @Override
    protected void calculateBendPoints() {
        List<Point> flat = new ArrayList<>();
        List<Point> fold = new ArrayList<>();
        List<Point> flap = new ArrayList<>();

        float distance = getDistance(m_pointCorner, m_pointFlip);
        // Under a pixel from the corner, or NaN, the page lies flat.
        if (!(distance >= 1f)) {
            m_lineFold = null;
            flat.addAll(Arrays.asList(m_pagePoints));
        } else {
            m_pointMiddle = new Point((m_pointCorner.getX() + m_pointFlip.getX()) / 2,
                    (m_pointCorner.getY() + m_pointFlip.getY()) / 2);
            m_lineFold = new Line(m_pointCorner, m_pointFlip).getPerpendicularLine(m_pointMiddle);
            // For example, width 500 gives a cap of 50. A distance of 30 gives 15, and a distance
            // of 200 gives 50.
            m_shadowWidth = Math.min(distance / 2, m_rectPage.width() / 10f);

            // The flip point lies off the fold, since it is at least a pixel from the corner.
            // Multiplying by its side makes its side positive and flat, and the corner's side
            // negative and folded.
            float flipSide = getOffset(m_pointFlip);
            for (int i = 0; i < m_pagePoints.length; i++) {
                Point a = m_pagePoints[i];
                Point b = m_pagePoints[(i + 1) % m_pagePoints.length];
                // A corner exactly on the fold has offset 0 and goes to the flat part.
                float sa = getOffset(a) * flipSide;
                float sb = getOffset(b) * flipSide;

                (sa >= 0 ? flat : fold).add(a);
                // The edge crosses the fold where the offset reaches 0. For example, sa 30 and sb
                // -10 give t = 0.75.
                if ((sa >= 0) != (sb >= 0)) {
                    float t = sa / (sa - sb);
                    Point bend = new Point(a.getX() + (b.getX() - a.getX()) * t,
                            a.getY() + (b.getY() - a.getY()) * t);
                    flat.add(bend);
                    fold.add(bend);
                }
            }
            for (Point p : fold) {
                // The flap keeps the fold's point order, mirrored.
                flap.add(getReflection(p));
            }
        }

        // The lists are swapped in only when complete, so a draw on another thread never sees a
        // half-built list.
        m_flatPoints = flat;
        m_foldPoints = fold;
        m_flapPoints = flap;
    }

    /**
     * Signed offset of a point from the fold line: along x for a vertical line, else along y.
     */
    private float getOffset(Point p) {
        float y = m_lineFold.getYbyX(p.getX());
        return Float.isNaN(y) ? p.getX() - m_lineFold.getVB() : p.getY() - y;
    }

    /**
     * Mirrors a point across the fold line through its foot on the line.
     */
    private Point getReflection(Point p) {
        Point foot = m_lineFold.getPerpendicularLine(p).getIntersectionPoint(m_lineFold);
        // The mirror point is 2·foot − p. For example, foot (100,50) and p (120,40) give (80,60).
        return new Point(2 * foot.getX() - p.getX(), 2 * foot.getY() - p.getY());
    }

    @Override
    protected void createPaths() {
        Matrix matrix = new Matrix();
        float[] shadowLine = null;

        if (m_lineFold != null) {
            // Reflection across the fold: turn the fold onto the x axis, mirror, turn back.
            float angle = m_lineFold.getAngle();
            // Each post call applies after the ones before it, so the steps run in the order
            // written.
            matrix.setTranslate(-m_pointMiddle.getX(), -m_pointMiddle.getY());
            matrix.postRotate(-angle);
            matrix.postScale(1, -1);
            matrix.postRotate(angle);
            matrix.postTranslate(m_pointMiddle.getX(), m_pointMiddle.getY());

            // From the corner's side of the fold (faded out) to the fold (darkest), and the width.
            float scale = m_shadowWidth / getDistance(m_pointCorner, m_pointFlip);
            shadowLine = new float[]{
                    m_pointMiddle.getX() + (m_pointCorner.getX() - m_pointFlip.getX()) * scale,
                    m_pointMiddle.getY() + (m_pointCorner.getY() - m_pointFlip.getY()) * scale,
                    m_pointMiddle.getX(), m_pointMiddle.getY(), m_shadowWidth};
        }

        // All five results are replaced together at the end, for the same reason as the lists.
        m_pathFlat = createPath(m_flatPoints);
        m_pathFold = createPath(m_foldPoints);
        m_pathFlap = createPath(m_flapPoints);
        m_matrixFold = matrix;
        m_shadowLine = shadowLine;
    }

    private Path createPath(List<Point> points) {
        Path path = new Path();
        for (Point p : points) {
            // An empty list, as fold and flap are while the page lies flat, gives an empty path.
            if (path.isEmpty()) {
                path.moveTo(p.getX(), p.getY());
            } else {
                path.lineTo(p.getX(), p.getY());
            }
        }
        path.close();
        return path;
    }

    /**
     * bitmap1 is the flipping page, bitmap2 its mirrored back, bitmap3 the page beneath.
     */
    @Override
    public void draw(Context context, Canvas canvas, Paint paint,
                     Bitmap bitmap1, Bitmap bitmap2, Bitmap bitmap3) {
        Rect r = m_rectPage;
        // Each field is read once here, so every use within this draw sees the same object even if
        // autoFlip replaces it meanwhile.
        Path flat = m_pathFlat;
        Path fold = m_pathFold;
        Path flap = m_pathFlap;
        Matrix matrix = m_matrixFold;
        float[] shadowLine = m_shadowLine;

        // The page beneath covers the whole rect first; the flat part then leaves it showing only
        // where the page folded away.
        canvas.drawBitmap(bitmap3, r.left, r.top, paint);

        canvas.save();
        canvas.clipPath(flat);
        canvas.drawBitmap(bitmap1, r.left, r.top, paint);
        canvas.restore();

        if (shadowLine != null) {
            // The fold's shadow on the uncovered page beneath.
            canvas.save();
            canvas.clipPath(fold);
            drawShadow(canvas, shadowLine, stillColors);
            canvas.restore();

            // The flap's free edge (the page's right edge mirrored) shades the flat page beside it.
            float width = shadowLine[4];
            canvas.save();
            canvas.clipPath(flat);
            canvas.concat(matrix);
            // This is drawn in unmirrored coordinates: the strip just past the right edge lands
            // beside the flap's mirrored edge after the matrix.
            m_paintShadow.setShader(new LinearGradient(r.right + width, 0, r.right, 0,
                    edgeColors, null, Shader.TileMode.CLAMP));
            canvas.drawRect(r.right, r.top, r.right + width, r.bottom, m_paintShadow);
            canvas.restore();

            // The back of the folded part, mirrored across the fold and darkest at it.
            Matrix mirror = new Matrix();
            // Flips bitmap2 left to right within the page. Bitmap x 0 lands at r.left + width, and
            // x width at r.left.
            mirror.setScale(-1, 1);
            mirror.postTranslate(r.left + bitmap2.getWidth(), r.top);

            canvas.save();
            canvas.clipPath(flap);
            canvas.concat(matrix);
            canvas.drawBitmap(bitmap2, mirror, paint);
            // Under the matrix, the shadow's start on the corner's side is mirrored onto the
            // flap's side, so the shade runs from the fold into the flap.
            drawShadow(canvas, shadowLine, flipColors);
            canvas.restore();
        }

        if (DRAW_MATH) {
            MathPainter mp = new MathPainter(context, canvas);
            if (DRAW_MATH_PAGE)
                drawFlipPage(mp);
            if (DRAW_MATH_FINGER)
                drawStartTouchPoint(mp);
            mp.drawPoint(m_pointFlip, R.color.startTouchPoint);
            mp.drawLine(m_lineFold, R.color.flipPage);
            if (DRAW_MATH_PATH)
                mp.drawPath(flap, R.color.staticPage);
        }
    }

    /**
     * The rect covers the whole page; the caller's clip limits where the gradient shows.
     */
    private void drawShadow(Canvas canvas, float[] line, int[] colors) {
        m_paintShadow.setShader(new LinearGradient(line[0], line[1], line[2], line[3],
                colors, null, Shader.TileMode.CLAMP));
        canvas.drawRect(m_rectPage, m_paintShadow);
    }
}
