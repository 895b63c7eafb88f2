/*
 * Static helpers that convert dimensions to pixels and draw horizontally centered loading text
 * through a PaintContext.
 */
package com.cyrinix.book.util;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;

public class DrawUtil {
    private DrawUtil () {
    }

    /**
     * Converts a value in the given TypedValue unit to pixels using the system display metrics,
     * truncating toward zero.
     */
    public static int getPixels (int     unit, float value) {
        return (int) TypedValue.applyDimension (unit, value, Resources.getSystem ().getDisplayMetrics ());
    }


    /**
     * Draws two strings in the same color. The second has a larger offset, equal to the first
     * one's size plus 20 pixels, so it sits that much higher than the first.
     */
    public static void drawLoadingText(PaintContext paintContext, int width, int height){
        int size0 = getPixels(TypedValue.COMPLEX_UNIT_SP,26);
        int size1 = getPixels(TypedValue.COMPLEX_UNIT_SP, 30);
        drawLoadingText (paintContext,"Study Bible",size0, "#80FFFFFF", 100, width, height);
        drawLoadingText (paintContext,"Scofield",size1, "#80FFFFFF", 100 + size0 + 20, width, height);

    }
    public static void drawLoadingText(PaintContext paintContext, String string, int size,
                                              String strColor, int offset, int width, int height) {
        // The paint is used only to measure the string; paintContext draws the text itself with
        // the given color and size.
        Paint paint		= new Paint ();
        paint.setLinearText (false);
        paint.setAntiAlias (true);
        paint.setSubpixelText (false);
        paint.setTypeface (Typeface.create(Typeface.SERIF, -1));
        paint.setTextSize (size);

        int color = Color.parseColor(strColor);
        int fontHeight = (int) (paint.getTextSize () + 0.5f);
        // Centers the text horizontally and places it offset pixels above the vertical middle; a
        // width of 1080 and a text width of 300 give x = 390.
        paintContext.drawText ((width - (int) (paint.measureText (string) + 0.5f)) / 2,
                (height - fontHeight) / 2 - offset,
                string, color, size);

    }
}
