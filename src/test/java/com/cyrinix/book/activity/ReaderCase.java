/*
 * Provides the shared base for the reader tests. Before each test it resets state through
 * TestSupport and starts MainActivity. It then offers helpers that act as a user would (taps,
 * clicks, menus, list choices) and helpers that inspect the result. Most actions end with settle,
 * so work posted on the main looper finishes before the next step or assertion. Robolectric does
 * not run screens the reader starts, so started, open and choose pull the intent from the reader's
 * shadow, build the screen and return its result by hand.
 */
package com.cyrinix.book.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.book.TestSupport;
import com.book.activity.MainActivity;
import com.cyrinix.book.R;
import com.cyrinix.book.SettingsManager;
import com.cyrinix.book.resource.BookResource;
import com.cyrinix.book.widget.BookWidget;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** The launcher started for each test, and what a user does on it. */
abstract class ReaderCase {
    /**
     * startReader replaces both reader fields before every test.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;
    /**
     * This is a singleton shared by the app and the tests, so tests read and set positions and
     * options through it directly.
     */
    final SettingsManager settings = SettingsManager.getInstance();

    @Before
    public void startReader() throws Exception {
        TestSupport.reset();
        controller = TestSupport.start();
        activity = controller.get();
    }

    static void settle() {
        // Advances the paused main looper by two seconds of fake time, running every task posted
        // or delayed within that span.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static void touch(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down and up at the same time and spot make a tap with no movement between them.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    void tapPage() {
        BookWidget widget = TestSupport.widget();
        // Taps the middle of the width, a third of the way down the page.
        touch(widget, widget.getWidth() / 2f, widget.getHeight() / 3f);
    }

    /** Taps the page and a button of the bottom menu, or "more" and then one of the second menu. */
    void menu(int id) {
        tapPage();
        // Buttons of the second menu are reachable only after "more", so its layout is searched
        // for the id first.
        if (activity.findViewById(R.id.ll_menu_more).findViewById(id) != null)
            click(activity, R.id.tv_more);
        click(activity, id);
    }

    void optionsMenu(int id) {
        RoboMenu menu = new RoboMenu(activity);
        // The activity fills a new RoboMenu each time, so the item exists to be selected.
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(id));
        settle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    ShadowActivity.IntentForResult started(int requestCode, Class<?> screen) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    <T extends Activity> T open(ShadowActivity.IntentForResult started, Class<T> screen) {
        return Robolectric.buildActivity(screen, started.intent).setup().get();
    }

    /** Chooses a row of the list screen and hands its result, if it finished, back to the reader. */
    void choose(ShadowActivity.IntentForResult started, Activity screen, int listId, int row) {
        ((ListView) screen.findViewById(listId)).performItemClick(null, row, row);
        // Robolectric does not return a finished screen's result on its own, so it is delivered to
        // the reader here, keyed by the original intent.
        if (screen.isFinishing())
            shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        settle();
    }

    void backToReader() throws InterruptedException {
        // Pausing then resuming plays the reader's return from another screen, and
        // TestSupport.waitReady then waits until the reader is ready.
        controller.pause().resume();
        TestSupport.waitReady();
    }

    static int firstContent() {
        // Returns the first content chapter after the cover.
        return BookResource.getInstance().getNextContentChapterResource(BookResource.COVER_CHAPTER_ID).m_id;
    }

    /** Pixels (every second row) of the columns x0 to x1 within 8 of the colour in each channel. */
    static int count(Bitmap bitmap, int x0, int x1, int color) {
        int n = 0;
        for (int x = x0; x < x1; x++)
            for (int y = 0, p; y < bitmap.getHeight(); y += 2)
                if (Math.abs(Color.red(p = bitmap.getPixel(x, y)) - Color.red(color)) <= 8
                        && Math.abs(Color.green(p) - Color.green(color)) <= 8 && Math.abs(Color.blue(p) - Color.blue(color)) <= 8)
                    n++;
        return n;
    }
}
