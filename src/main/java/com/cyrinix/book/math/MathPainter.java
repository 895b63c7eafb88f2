/*
 * Debug painter for the flip geometry. It wraps a canvas with one shared Paint, resolves colour
 * resource ids at each call, and draws rectangles, points, lines, circles, crosses, filled paths
 * and text. enterPageView and exitPageView save and restore the canvas, so they must come in
 * pairs.
 */
package com.cyrinix.book.math;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

public class MathPainter {

    private Context m_context;
    private Canvas m_canvas;
    private Paint m_paint;

    public MathPainter(Context context, Canvas canvas) {
        m_context = context;
        m_canvas = canvas;

        m_paint = new Paint();
        // This Paint is shared by every call, so its stroke width, and the FILL style and text
        // size set by later calls, carry over to all drawing after them.
        m_paint.setStrokeWidth(10);

    }

    /**
     * Takes a colour value, whereas the draw methods take colour resource ids.
     */
    public void setColor(int c) {
        m_paint.setColor(c);
    }

    public void enterPageView(Rect rect) {

        m_canvas.save();
        // The translate follows the scale, so it counts in scaled units: a 1000 px wide canvas
        // moves right by 250 × 0.7 = 175 px.
        m_canvas.scale(0.7f, 0.7f);
        m_canvas.translate(m_canvas.getWidth() / 4, m_canvas.getHeight() / 4);
    }

    public void exitPageView() {
        m_canvas.restore();
    }

    public void drawRect(float left, float top, float right, float bottom, int color) {
        // Each four values form one segment, tracing the outline only, with no fill.
        float[] lines = {
                left, top, right, top,
                right, top, right, bottom,
                right, bottom, left, bottom,
                left, bottom, left, top
        };
        m_paint.setColor(m_context.getResources().getColor(color));
        m_canvas.drawLines(lines, m_paint);
    }

    public void drawPoint(Point point, int color) {
        if (point != null) {
            m_paint.setColor(m_context.getResources().getColor(color));
            m_canvas.drawCircle(point.getX(), point.getY(), 20, m_paint);
        }
    }

    public void drawLine(Line line, int color) {

        if (line != null) {

            // The segment runs from −width to 2 × width so it crosses the whole canvas.
            float x1 = -m_canvas.getWidth();
            float y1 = line.getYbyX(x1);

            float x2 = 2 * m_canvas.getWidth();
            float y2 = line.getYbyX(x2);

            m_paint.setColor(m_context.getResources().getColor(color));
            m_canvas.drawLine(x1, y1, x2, y2, m_paint);
        }
    }

    /**
     * The second circle is drawn last, so with r2 smaller than r1 it shows as a centre over the
     * first.
     */
    public void drawCircle(Point point, float r1, float r2, int color1, int color2) {

        if (point != null) {
            m_paint.setColor(m_context.getResources().getColor(color1));
            m_canvas.drawCircle(point.getX(), point.getY(), r1, m_paint);

            m_paint.setColor(m_context.getResources().getColor(color2));
            m_canvas.drawCircle(point.getX(), point.getY(), r2, m_paint);
        }

    }

    /**
     * p must not be null, unlike the other point methods, which skip null.
     */
    public void drawCross(Point p, float r, int color) {

        float x = p.getX();
        float y = p.getY();

        m_paint.setColor(m_context.getResources().getColor(color));

        m_canvas.drawLine(x - r,y,x+r,y,m_paint);
        m_canvas.drawLine(x,y-r,x,y+r,m_paint);
    }

    public void drawPath(Path path, int color) {

        if (path != null) {

            m_paint.setStyle(Paint.Style.FILL);
            m_paint.setColor(m_context.getResources().getColor(color));
            m_canvas.drawPath(path, m_paint);
        }
    }

    public void drawText(float x, float y, String text, int color) {

        m_paint.setColor(m_context.getResources().getColor(color));
        // Text size is in pixels and stays set on the shared paint.
        m_paint.setTextSize(100);
        m_canvas.drawText(text, x, y, m_paint);

    }

}
