package com.cyrinix.book.math.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.cyrinix.book.math.FlipMath;
import com.cyrinix.book.math.FlipMath.FlippingPage;
import com.cyrinix.book.math.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The page-turn geometry on a 400 x 600 page at density 1 (a 20 px threshold). Pixels are read
 * 60 px or more from the fold, where the shadows (at most 40 px wide here) have faded out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class FlipMathV2Test {
    private static final int W = 400, H = 600;
    private static final int FRONT = Color.RED, BACK = Color.GREEN, BENEATH = Color.BLUE;

    private final FlipMath m_math = FlipMath.create(RuntimeEnvironment.getApplication(), 0, 0, W, H);

    /**
     * Draws the flip in BookWidget's order: the flipping page, its mirrored back (whose right
     * quarter, the back of the page's left quarter, is yellow) and the page beneath.
     */
    private Bitmap draw() {
        Bitmap back = solid(BACK);
        Paint paint = new Paint();
        paint.setColor(Color.YELLOW);
        // W * 3 / 4 = 300, so x 300 to 399 of the back bitmap is yellow.
        new Canvas(back).drawRect(W * 3 / 4, 0, W, H, paint);
        Bitmap screen = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        m_math.draw(RuntimeEnvironment.getApplication(), new Canvas(screen), new Paint(),
                solid(FRONT), back, solid(BENEATH));
        return screen;
    }

    private static Bitmap solid(int color) {
        // RGB_565 keeps channel values 0 and 255 exactly, so pure colours read back unchanged by
        // getPixel.
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.RGB_565);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static void assertPoint(double x, double y, Point p) {
        assertEquals(x, p.getX(), 0.01);
        assertEquals(y, p.getY(), 0.01);
    }

    @Test
    public void forwardTurnFoldsAlongTheBisectorOfCornerAndFlipPoint() {
        // 10 px from the bottom right corner turns the current page.
        assertEquals(FlippingPage.Current, m_math.startFlip(390, 590, W, H));
        m_math.trackFlip(190, 490);
        // The bottom right corner (400, 600) follows the finger; the fold runs through (300, 550)
        // across the corner-to-(200, 500) direction, n = (-2, -1) / sqrt(5) towards the flip point.
        assertPoint(200, 500, m_math.getFlipPoint());
        Bitmap screen = draw();
        // (300, 550) - 60 n ≈ (353.7, 576.8), and + 60 n ≈ (246.3, 523.2) for the next check.
        assertEquals(BENEATH, screen.getPixel(353, 576));  // 60 px on the corner's side: uncovered
        assertEquals(BACK, screen.getPixel(246, 523));     // its mirror image: the page's back
        assertEquals(FRONT, screen.getPixel(50, 50));
        assertTrue(m_math.isFlip());
        assertPoint(-W, H, m_math.getFlipEndPoint());      // over the spine

        m_math.trackFlip(500, 590);                        // the wrong way
        assertFalse(m_math.isFlip());
        // x 380 is 10 px from the start at 390, under the 20 px threshold.
        m_math.trackFlip(380, 590);                        // back under the threshold
        assertFalse(m_math.isFlip());
        assertPoint(W, H, m_math.getFlipEndPoint());       // springs back onto the corner
    }

    @Test
    public void backwardTurnPullsThePreviousPageBackOverTheSpine() {
        // A start 10 px from the left edge gives FlippingPage.Next.
        assertEquals(FlippingPage.Next, m_math.startFlip(10, 100, W, H));
        // The previous page starts folded over completely: its top right corner left of the spine.
        assertPoint(-W, 0, m_math.getFlipPoint());
        // Folded over completely, the page beneath fills the centre.
        assertEquals(BENEATH, draw().getPixel(200, 300));

        m_math.trackFlip(310, 400);
        // Corner (400, 0) carried to (-100, 300): fold through (150, 150), n = (-5, 3) / sqrt(34).
        assertPoint(-100, 300, m_math.getFlipPoint());
        Bitmap screen = draw();
        // n ≈ (-0.857, 0.514): (150, 150) - 60 n ≈ (201.4, 119.1) is uncovered and + 60 n ≈ (98.6,
        // 180.9) shows the back.
        assertEquals(BENEATH, screen.getPixel(201, 119));
        assertEquals(BACK, screen.getPixel(98, 180));
        assertEquals(FRONT, screen.getPixel(10, 590));
        assertTrue(m_math.isFlip());
        assertPoint(W, 0, m_math.getFlipEndPoint());       // back onto its corner

        // 5 px from the start, within the threshold, so the flip is abandoned.
        m_math.trackFlip(15, 100);
        assertFalse(m_math.isFlip());
        assertPoint(-W, 0, m_math.getFlipEndPoint());      // folded over again
    }

    @Test
    public void cornerStaysWithinAPageWidthOfTheSpineAndBetweenTheEdges() {
        m_math.startFlip(390, 590, W, H);
        // The finger would carry the corner to (-290, 110), 569 px from the spine point (0, 600).
        m_math.trackFlip(-300, 100);
        // hypot(290, 490) ≈ 569.4, so scale ≈ 0.7025 and the corner lands at about (-203.7,
        // 255.8).
        double scale = W / Math.hypot(290, 490);
        assertPoint(-290 * scale, H - 490 * scale, m_math.getFlipPoint());

        m_math.trackFlip(300, 800);                        // below the bottom edge
        // The finger keeps its (10, 10) offset from the corner, giving (310, 810); y is clamped to
        // H.
        assertPoint(310, H, m_math.getFlipPoint());
    }

    @Test
    public void degenerateFoldsDraw() {
        m_math.startFlip(390, 590, W, H);
        m_math.trackFlip(200, 590);

        // A level drag folds along a vertical line (NaN slope) at x = 250.
        m_math.setFlipPoint(100, H);
        Bitmap screen = draw();
        assertEquals(FRONT, screen.getPixel(50, 300));
        // x 150 lies between the flip point 100 and the fold 250, where the page's back is laid
        // over.
        assertEquals(BACK, screen.getPixel(150, 300));
        assertEquals(BENEATH, screen.getPixel(350, 300));

        // A flip point at (-W, H) puts the fold on the spine, so the page beneath shows
        // everywhere.
        m_math.setFlipPoint(-W, H);                        // turned over: the fold on the spine
        assertEquals(BENEATH, draw().getPixel(200, 300));

        m_math.setFlipPoint(W, H);                         // sprung back onto the corner
        screen = draw();
        assertEquals(FRONT, screen.getPixel(200, 300));
        // Even the corner pixel stays front, so no sliver of the fold is drawn.
        assertEquals(FRONT, screen.getPixel(399, 599));

        // A NaN flip point must still draw the untouched page rather than fail.
        m_math.setFlipPoint(Float.NaN, Float.NaN);
        assertEquals(FRONT, draw().getPixel(200, 300));
    }
}
