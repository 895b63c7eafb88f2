package com.cyrinix.book.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.cyrinix.book.LibraryApplication;

/**
 * Draws on a canvas and measures text for the inner rect, the text area; the outer rect, the
 * whole page, is the canvas itself. Lines are textSize and a quarter plus lineSpacing pixels apart.
 */
public class PaintContext {
	private Canvas m_canvas;
	private Rect m_rectInner;
	private Paint m_paint = new Paint();
	private int m_lineHeight;

	public PaintContext(Canvas canvas, Rect rectOuter, Rect rectInner, int textSize, int color, int lineSpacing) {
		m_canvas = canvas;
		m_rectInner = rectInner;
		m_paint.setLinearText(false);
		m_paint.setAntiAlias(true);
		m_paint.setSubpixelText(false);
		m_paint.setTypeface(Typeface.SERIF);
		m_paint.setTextSize(textSize);
		m_paint.setColor(color);
		// A quarter of the text size is left below each line for the descenders.
		m_lineHeight = textSize + textSize / 4 + lineSpacing;
	}

	/**
	 * Fills the whole canvas with the page colour.
	 */
	public void clear() {
		m_canvas.drawColor(LibraryApplication.getInstance().getPageBackColor());
	}

	public void drawBitmap(Bitmap bitmap, Rect src, Rect dest) {
		m_canvas.drawBitmap(bitmap, src, dest, m_paint);
	}

	/**
	 * y is the top of the text; the text is measured as in getTextWidth when size is the
	 * context's text size.
	 */
	public void drawText(int x, int y, String text, int color, int size) {
		// A copy, so this colour and size do not change the paint getTextWidth measures with.
		Paint paint = new Paint(m_paint);
		paint.setColor(color);
		paint.setTextSize(size);
		// Canvas.drawText takes the baseline; adding the size turns the top y into it.
		m_canvas.drawText(text, x, y + size, paint);
	}

	public int getTextWidth(char[] text, int index, int count) {
		// Rounded up so a width is never under-counted: 101.2 becomes 102.
		return (int) Math.ceil(m_paint.measureText(text, index, count));
	}

	public int getLineWidth() {
		return m_rectInner.width();
	}

	public int getLineHeight() {
		return m_lineHeight;
	}

	/**
	 * Chapter.fillPages adds lines while the lines before them fit and then one more, so the
	 * height it lays out is one line less than the text area, for that last line to fit too.
	 */
	public int getTextRectHeight() {
		// For example, an inner height of 1000 and a line height of 62 give 938.
		return m_rectInner.height() - m_lineHeight;
	}
}
