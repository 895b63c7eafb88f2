/*
 * Shows a dialog with a custom view for picking a color: a hue ring, a center disc showing the
 * current choice, and a strip of shades below. Touching the ring sets the disc to the hue under
 * the finger and rebuilds the strip around that hue. Touching the strip picks a shade between the
 * strip's end colors and the hue. The view keeps the choice in its center paint. The OK button
 * hands that color to the listener, and Cancel only closes the dialog.
 */
package com.cyrinix.book.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class ColorPickerDialog extends AlertDialog {
    public interface IColorChangedListener {
        void onColorChanged (int color);
    }
    private IColorChangedListener mListener;

    /**
     * Starting color, used both for the center disc and for the middle of the shade strip.
     */
    private int mInitialColor;
    private ColorPickerView	colorPickView;
    private Context		context;

    public ColorPickerDialog (Context 			    context,
                              IColorChangedListener 	    listener,
                              int 			    	    color) {
        super (context);
        this.context		= context;
        mListener 			= listener;
        mInitialColor 		= color;

    }

    /**
     * Same as the int constructor, except the color comes from a string parsed by
     * Color.parseColor, which throws IllegalArgumentException for text it cannot parse.
     */
    public ColorPickerDialog (Context 			    context,
                              IColorChangedListener 	    listener,
                              String 			    	    string) {
        super (context);
        this.context		= context;
        mListener 			= listener;
        mInitialColor 		= Color.parseColor (string);

    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        /*setting parameter of LinearLayout*/
        LinearLayout 		layout	= new LinearLayout 	(context);
        layout.setPadding (5, 5, 5, 5);
        layout.setOrientation (LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams  = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                                 LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        // The view gets a null listener, so touches only change the view; the dialog's listener is
        // called only from the OK button.
        colorPickView 	   = new ColorPickerView  (context, null, mInitialColor);
        colorPickView.setLayoutParams (layoutParams);
        layout.addView (colorPickView);
        // The view, title and buttons are set before super.onCreate, which builds the dialog
        // layout from them.
        setView (layout);
        setTitle ("Select color:");

        setButton("OK",
                  new DialogInterface.OnClickListener () {
                      public void onClick (DialogInterface dialog, int which) {
                          // Reads the color at the moment OK is pressed, which is the last color
                          // shown in the center disc.
                          mListener.onColorChanged (colorPickView.getColor ());
                      }
                  });

        setButton2("Cancel",
                   new DialogInterface.OnClickListener () {
                       public void onClick (DialogInterface dialog, int which) {
                       }

                   });
        super.onCreate (savedInstanceState);
    }
    private static class ColorPickerView extends View {

        /**
         * Stops of the hue ring's sweep gradient. The first and last entries are equal, so the
         * ring closes without a seam at angle zero, and interpColor maps a ratio onto these same
         * stops.
         */
        private final int[] 		        mColors = new int[] {
                0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00,
                0xFFFFFF00, 0xFFFF0000
        };

        /**
         * Sizes are in density-independent units; the constructor multiplies them by the screen
         * density.
         */
        private final static float COLOR_RING_OUTER_RADIUS = 95;
        private final static float COLOR_RING_INNER_RADIUS = 35;
        private final static float COLOR_RING_CENTER_GAP = 5;
        /**
         * The strip's top and bottom are measured from the view's top edge here, but they are
         * stored relative to the ring center.
         */
        private final static float COLOR_STRIP_TOP		= 210;
        private final static float COLOR_STRIP_BOTTOM	= COLOR_STRIP_TOP + 30;
        private final static float VIEW_WIDTH			= 200;
        private final static float VIEW_HEIGHT			= 250;

        private Paint	mPaint;
        private Paint	mCenterPaint;
        private IColorChangedListener mListener;
        private int		m_width;
        private int		m_height;
        private int		m_ringCenterX;
        private int		m_ringCenterY;
        private int		m_ringOuterRadius;
        private int		m_ringInnerRadius;
        private int		m_stripTop;
        private int		m_stripBottom;
        private Shader  shaderStrip;
        private int[]   mHSVColors;
        private Paint   mHSVPaint;
        private RectF   rectStrip;

        private boolean mHighlightCenter = false;
        private boolean m_ringTracking	= false;
        private boolean m_stripTracking	= false;
        /**
         * Derives all pixel geometry once from the density. At density 2 this gives width 400,
         * height 500, ring center (200, 200), radii 190 and 70, and a strip from y 220 to 280
         * relative to the center.
         */
        ColorPickerView (Context 				context,
                         IColorChangedListener 	listener,
                         int 					color) {
            super (context);
            final Resources 	resources = getResources ();
            DisplayMetrics 	metrics	  = resources.getDisplayMetrics ();
            float 			density	  = metrics.density;
            m_width					  = Math.round (VIEW_WIDTH * density);
            m_height				  = Math.round (VIEW_HEIGHT * density);

            m_ringCenterX			  = m_width / 2;
            // The center uses the width for both axes, which places the ring in the top square of
            // the taller view.
            m_ringCenterY			  = m_width / 2;
            m_ringOuterRadius		  = Math.round (COLOR_RING_OUTER_RADIUS * density);
            m_ringInnerRadius		  = Math.round (COLOR_RING_INNER_RADIUS * density);
            m_stripTop				  = Math.round (COLOR_STRIP_TOP * density) - m_ringCenterY;
            m_stripBottom			  = Math.round (COLOR_STRIP_BOTTOM * density) - m_ringCenterY;
            mListener 				  = listener;
            // The gradient is centered at the origin because onDraw translates the canvas to the
            // ring center before drawing.
            Shader 			   shader	  = new SweepGradient (0, 0, mColors, null);

            /*drawing ring color*/
            mPaint = new Paint (Paint.ANTI_ALIAS_FLAG);
            mPaint.setShader (shader);
            mPaint.setStyle (Paint.Style.STROKE);
            // The stroke spans the band between the radii. Drawn on a circle halfway between them,
            // it fills exactly from the inner to the outer radius.
            mPaint.setStrokeWidth (m_ringOuterRadius - m_ringInnerRadius);

            /*drawing center color*/
            mCenterPaint = new Paint (Paint.ANTI_ALIAS_FLAG);
            mCenterPaint.setColor (color);
            // This stroke width is not used for drawing; onDraw reads it as the gap between the
            // ring and the center disc.
            mCenterPaint.setStrokeWidth (COLOR_RING_CENTER_GAP * density);

            /*drawing strip*/
            mHSVColors 				= new int[] { 0xFF000000, color, 0xFFFFFFFF };
            mHSVPaint = new Paint (Paint.ANTI_ALIAS_FLAG);
            mHSVPaint.setStrokeWidth (m_stripBottom - m_stripTop);
            // The strip is centered horizontally on the ring center and spans the full view width.
            rectStrip = new RectF (-m_width / 2, m_stripTop, m_width / 2, m_stripBottom);
            shaderStrip = new LinearGradient (rectStrip.left, 0, rectStrip.right, 0, mHSVColors, null,
                                              Shader.TileMode.CLAMP);
        }

        /**
         * Linear interpolation with rounding: ave(0, 255, 0.5) gives 0 + round(127.5) = 128.
         */
        private int ave (int			from,
                         int 			to,
                         float 		ratio) {
            return from + Math.round (ratio * (to - from));
        }

        /**
         * A ratio of 0.25 gives position 1.5, so index 1 and p 0.5, halfway between stops 1 and 2.
         * Ratios outside (0, 1) are clamped to the end stops, which also keeps index + 1 inside
         * the array.
         */
        private int interpColor (float ratio) {
            int result;
            /*
             * bound result
             */
            if (ratio <= 0) {
                result = mColors[0];
            } else if (ratio >= 1) {
                result = mColors [mColors.length - 1];
            } else {
          	/*
          	 *  gradually change color
          	 */
                float 	position		= ratio * (mColors.length - 1);
                int   	index			= (int) position;
                float 	p				= position - index;
                int		colorStart 		= mColors [index];
                int		colorEnd   		= mColors [index + 1];
                result = Color.argb (ave (Color.alpha (colorStart), Color.alpha (colorEnd), p),
                                     ave (Color.red (colorStart),   Color.red (colorEnd),   p),
                                     ave (Color.green (colorStart), Color.green (colorEnd), p),
                                     ave (Color.blue (colorStart),  Color.blue (colorEnd),  p));
            }
            return result;
        }

        /**
         * The center paint doubles as the store for the selected color.
         */
        public int getColor () {
            return mCenterPaint.getColor ();
        }

        @Override
        protected void onDraw (Canvas canvas) {
            canvas.translate (m_ringCenterX, m_ringCenterY);
            /*drawing color ring*/
            float ovalRadius = (m_ringInnerRadius + m_ringOuterRadius) / 2.0f;
            // The stroke is centered on this radius, so the painted band matches the hit test in
            // onTouchEvent.
            RectF oval = new RectF (-ovalRadius, -ovalRadius, ovalRadius, ovalRadius);
            canvas.drawOval (oval, mPaint);

            /*drawing center color*/
            float centerRadius = m_ringInnerRadius - mCenterPaint.getStrokeWidth ();

            // The disc is shrunk by the gap width so it does not touch the ring; at density 2 its
            // radius is 70 - 10 = 60.
            canvas.drawCircle (0, 0, centerRadius, mCenterPaint);

            /*drawing color strip*/
            mHSVPaint.setShader (shaderStrip);
            // The shader is reassigned on every draw because ring touches replace shaderStrip with
            // a new gradient.
            canvas.drawRect (rectStrip, mHSVPaint);
        }

        @Override
        protected void onMeasure (int widthMeasureSpec,
                                  int heightMeasureSpec) {
            // Ignores the parent's constraints and always asks for the fixed, density-scaled size.
            setMeasuredDimension (m_width, m_height);
        }

        @Override
        public boolean onTouchEvent (MotionEvent event) {
            // Coordinates are relative to the ring center, matching the translated canvas used in
            // onDraw.
            float 	x 		   = event.getX () - m_ringCenterX;
            float 	y 		   = event.getY () - m_ringCenterY;
            boolean     hitRing    = false;
            int			deltaColor = 0;

            switch (event.getAction ()) {
                case MotionEvent.ACTION_DOWN:
                    // A press picks its target. A press strictly between the radii starts ring
                    // tracking; otherwise, a press whose y falls within the strip's rows starts
                    // strip tracking. Here x is not checked; it is clamped later.
                    double distance = Math.sqrt (x * x + y * y);
                    if ((distance > m_ringInnerRadius)
                            && (distance	  < m_ringOuterRadius)) {
                        m_ringTracking	= true;
                        hitRing			= true;
                    } else if ((y >= rectStrip.top) && (y < rectStrip.bottom)) {
                        m_stripTracking		= true;
                        hitRing				= true;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    // A move keeps whatever tracking the press started.
                    break;

                case MotionEvent.ACTION_UP:
                    // Release clears tracking before the color step, so lifting the finger does
                    // not change the color, but the event is still consumed.
                    m_ringTracking		= false;
                    m_stripTracking		= false;
                    hitRing				= true;
                    break;

                default:
                    // Any other action is not consumed.
                    return false;
            }
            if (isTracking ()) {
                if (m_ringTracking) {
                    // need to turn angle [-PI ... PI] into unit [0....1]
                    float unit = (float) (Math.atan2 (y, x) / (2 * Math.PI));
                    // atan2 divided by 2π gives -0.5 to 0.5, and adding 1 to negative values
                    // yields 0 to 1. For example, a point straight below the center has atan2 π/2
                    // and unit 0.25.
                    if (unit < 0) {
                        unit += 1;
                    }
                    deltaColor = interpColor (unit);
                    // The new hue becomes the strip's middle stop, and the strip shader is rebuilt
                    // so its shades follow the hue.
                    mHSVColors [1] = deltaColor;
                    shaderStrip = new LinearGradient (rectStrip.left, 0, rectStrip.right, 0, mHSVColors, null,
                                                      Shader.TileMode.CLAMP);
                    hitRing		= true;
                } else if (m_stripTracking ) {
                    // The left half blends from the first stop to the hue, and the right half from
                    // the hue to the last stop, matching the evenly spaced gradient. Clamping x
                    // keeps p within 0 to 1.
                    if (x < 0) {
                        if (x < rectStrip.left) {
                            x = rectStrip.left;
                        }
                        int c0 = mHSVColors [0];
                        int c1 = mHSVColors [1];
                        // With the strip running from -200 to 200, x = -100 gives p = 100 * 2 /
                        // 400 = 0.5, halfway between the first stop and the hue.
                        float p = (x - rectStrip.left) * 2 / rectStrip.width ();
                        deltaColor = Color.argb (ave (Color.alpha (c0), Color.alpha (c1), p),
                                                 ave (Color.red (c0), Color.red (c1), p),
                                                 ave (Color.green (c0), Color.green (c1), p),
                                                 ave (Color.blue (c0), Color.blue (c1), p));
                    } else {
                        if (x > rectStrip.right) {
                            x = rectStrip.right;
                        }
                        int c0 = mHSVColors [1];
                        int c1 = mHSVColors [2];
                        // Here x = 100 gives p = 0.5 between the hue and the last stop, and x =
                        // 200 gives 1.
                        float p = x * 2 / rectStrip.width ();
                        deltaColor = Color.argb (ave (Color.alpha (c0), Color.alpha (c1), p),
                                                 ave (Color.red (c0), Color.red (c1), p),
                                                 ave (Color.green (c0), Color.green (c1), p),
                                                 ave (Color.blue (c0), Color.blue (c1), p));
                    }
                    hitRing = true;
                }
                if (hitRing) {
                    // Stores the new color in the center disc. The listener check matters because
                    // the dialog creates this view with a null listener.
                    mCenterPaint.setColor(deltaColor);
                    if (mListener != null) {
                        mListener.onColorChanged(deltaColor);

                    }
                }
            }
            if (hitRing) {
                invalidate ();
            }
            // Returning false for a press outside the ring and strip means the rest of that
            // gesture is not delivered to this view.
            return hitRing;
        }

        private boolean isTracking () {
            return m_ringTracking || m_stripTracking;
        }
    }
}
