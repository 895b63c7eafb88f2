/*
 * Exercises the settings screen end to end under Robolectric with native graphics. openConfig
 * reaches ConfigActivity through the reader's second menu and pauses the reader. A test then
 * changes a setting there, and backToReader resumes the reader and waits before the page widget is
 * drawn to a bitmap. Results are checked both in the shared SettingsManager and in drawn pixels,
 * which ReaderCase.count tallies by colour.
 */
package com.cyrinix.book.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;

import com.book.TestSupport;
import com.cyrinix.book.LibraryApplication;
import com.cyrinix.book.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConfigTest extends ReaderCase {

    /** Opens the settings from the second menu, the reader going to the background. */
    private ConfigActivity openConfig() {
        menu(R.id.tv_config);
        // Robolectric records started activities instead of running them, so the intent is taken
        // from the reader's shadow and launched by hand. Pausing the reader afterwards plays it
        // going behind the settings, so backToReader can resume it.
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        controller.pause();
        return config;
    }

    /** Touches the picker's colour ring at the angle (degrees, clockwise from the right) and presses OK. */
    private static void pickColor(ConfigActivity config, int buttonId, double degrees) {
        click(config, buttonId);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The picker sits two layers down inside the dialog's custom frame, and the getChildAt(0)
        // chain follows that nesting.
        View picker = ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0);
        // The radius is 65 dp in pixels. At density 1 on a 200 px wide picker, 0 degrees touches
        // (165, 100) and 90 degrees touches (100, 165), below the centre because y grows downward.
        float radius = 65 * config.getResources().getDisplayMetrics().density;
        touch(picker, picker.getMeasuredWidth() / 2f + radius * (float) Math.cos(Math.toRadians(degrees)),
                picker.getMeasuredWidth() / 2f + radius * (float) Math.sin(Math.toRadians(degrees)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void keepScreenOnHoldsTheWakeLockWhileTheReaderIsResumed() throws Exception {
        // No wake lock exists before the option is turned on, so the lock read below is the one
        // the setting created.
        assertNull(ShadowPowerManager.getLatestWakeLock());
        ConfigActivity config = openConfig();
        click(config, R.id.cb_stay_screen);
        assertTrue(settings.isStayScreen());
        backToReader();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // Pausing the reader must release the lock, not only stop acquiring it.
        controller.pause();
        assertFalse(lock.isHeld());
    }

    @Test
    public void pageEdgeMovesToTheLeft() throws Exception {
        // The top-left pixel of the edge bitmap is the colour that marks where the edge is drawn.
        int edge = LibraryApplication.getInstance().getSideEdgeBitmap().getPixel(0, 0);
        // By default, edge-coloured pixels appear in the two rightmost columns and none in the two
        // leftmost.
        Bitmap page = TestSupport.draw(TestSupport.widget());
        int w = page.getWidth();
        assertTrue(count(page, w - 2, w, edge) > 0);
        assertEquals(0, count(page, 0, 2, edge));

        click(openConfig(), R.id.rb_book_edge_left);
        backToReader();
        // The width w from the first drawing is reused, so the widget is expected to keep its
        // size.
        page = TestSupport.draw(TestSupport.widget());
        assertTrue(count(page, 0, 2, edge) > 0);
        assertEquals(0, count(page, w - 2, w, edge));
    }

    @Test
    public void pickedDayAndNightTextColoursDrawThePage() throws Exception {
        // Moves from the cover to the first content chapter (MenuTest shows tv_next does this), so
        // the drawn page is a content page.
        menu(R.id.tv_next);
        ConfigActivity config = openConfig();
        // The test expects 0 degrees on the ring to give pure red and 120 degrees to give pure
        // blue.
        pickColor(config, R.id.btn_font_color_day, 0);
        assertEquals(Color.RED, settings.getFontColorDay());
        // The swatch beside the button must show the picked colour too.
        assertEquals(Color.RED, ((ColorDrawable) config.findViewById(R.id.v_font_color_day).getBackground()).getColor());
        backToReader();
        Bitmap page = TestSupport.draw(TestSupport.widget());
        assertTrue(count(page, 0, page.getWidth(), Color.RED) > 0);

        // Switches to night mode, so the night text colour is the one in use when the page is
        // drawn.
        menu(R.id.tv_day_night);
        pickColor(openConfig(), R.id.btn_font_color_night, 120);
        assertEquals(Color.BLUE, settings.getFontColorNight());
        backToReader();
        page = TestSupport.draw(TestSupport.widget());
        assertTrue(count(page, 0, page.getWidth(), Color.BLUE) > 0);
        // No red left on the page shows the day colour is not drawn in night mode.
        assertEquals(0, count(page, 0, page.getWidth(), Color.RED));
    }
}
