/*
 * Robolectric tests with native drawing that open the book at a chosen chapter and page, drag a
 * finger across the BookWidget, and compare saved positions and drawn bitmaps. turn() waits until
 * the page drawer can flip in the wanted direction, drags, and waits until the chapter or page
 * index in SettingsManager changes. It then draws the widget again. screen() crops off the footer
 * so that only page content is compared. Each test resets shared state and starts a fresh
 * launcher.
 */
package com.cyrinix.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.book.TestSupport;
import com.cyrinix.book.resource.BookResource;
import com.cyrinix.book.widget.BookWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Turning pages with a finger on the BookWidget, within a chapter and across chapters. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageTurnTest {
    private final SettingsManager settings = SettingsManager.getInstance();
    /**
     * Set by start() each time the launcher starts.
     */
    private BookWidget widget;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /**
     * The position is stored before the start so that the widget opens on it.
     */
    private void start(int chapter, int page) throws Exception {
        settings.setChapterIndex(chapter);
        settings.setPageIndex(page);
        TestSupport.start();
        widget = TestSupport.widget();
    }

    /**
     * Polls at most 150 times at 20 ms, about 3 seconds, idling the main looper each time so
     * posted work runs; it never fails itself, so a timeout shows up in the next assertion.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            TestSupport.idle();
        }
    }

    /** A finger put down at fromX, near the bottom, moved in steps to toX and lifted. */
    private void drag(float fromX, float toX) {
        // Touches at 80% of the height, in the page text rather than near the top.
        float y = widget.getHeight() * 0.8f;
        long t = SystemClock.uptimeMillis();
        // One ACTION_DOWN, five moves 20 ms apart at even fifths of the distance, and ACTION_UP at
        // 120 ms; for example, 900 to 200 moves through 760, 620, 480, 340 and 200.
        widget.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 5; i++)
            widget.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 5, y, 0));
        widget.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /** Waits as a user would until the neighbour can be reached, turns by step, waits for the page. */
    private Bitmap turn(int step) throws InterruptedException {
        // Dragging before canFlip(step) holds would test a neighbour page that is not ready yet.
        waitFor(() -> widget.getPageDrawer().canFlip(step));
        int chapter = settings.getChapterIndex(), page = settings.getPageIndex();
        int w = widget.getWidth();
        // Forward drags right to left, from 90% to 20% of the width; backward drags left to right,
        // from 10% to 80%.
        drag(step > 0 ? w * 0.9f : w * 0.1f, step > 0 ? w * 0.2f : w * 0.8f);
        // Done when either the chapter or the page differs from the position captured before the
        // drag.
        waitFor(() -> chapter != settings.getChapterIndex() || page != settings.getPageIndex());
        Thread.sleep(100); // the flip thread ends the flip after it saved the page
        return screen();
    }

    /** The page as drawn, above the footer, whose clock may change between two draws. */
    private Bitmap screen() {
        Bitmap b = TestSupport.draw(widget);
        // Keeps the full width, down to the page rectangle's bottom minus the footer height.
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(),
                widget.getPageDrawer().m_rectPage.bottom - widget.getPageDrawer().getFooterHeight());
    }

    private void assertPosition(int chapter, int page) {
        assertEquals(chapter, settings.getChapterIndex());
        assertEquals(page, settings.getPageIndex());
    }

    private int pageCount() {
        // Counts pages of whichever chapter is current, so the value changes once a turn crosses
        // chapters.
        return widget.getPageDrawer().getChapterCache().getCurrentChapter().getPageCount();
    }

    @Test
    public void forwardFromTheCoverThroughAChapterIntoTheNext() throws Exception {
        // From the cover, the first forward turn is expected to land on chapter 1, page 0.
        start(BookResource.COVER_CHAPTER_ID, 0);
        Bitmap shown = screen();
        Bitmap next = turn(1);
        assertPosition(1, 0);
        assertFalse(shown.sameAs(next));
        // Turns through each remaining page of chapter 1, and each turn must change what is drawn.
        for (int page = 1; page < pageCount(); page++) {
            shown = next;
            next = turn(1);
            assertPosition(1, page);
            assertFalse(shown.sameAs(next));
        }
        // Turning past the last page of chapter 1 is expected to reach chapter 3, page 0.
        next = turn(1);
        assertPosition(3, 0);
        assertFalse(shown.sameAs(next));
    }

    @Test
    public void backwardWithinAChapterAndOntoThePreviousChaptersLastPage() throws Exception {
        start(3, 1);
        Bitmap shown = screen();
        Bitmap previous = turn(-1);
        assertPosition(3, 0);
        assertFalse(shown.sameAs(previous));
        // Going back from page 0 of chapter 3 lands on the last page of chapter 1; pageCount() now
        // reads chapter 1.
        turn(-1);
        assertEquals(1, settings.getChapterIndex());
        assertEquals(pageCount() - 1, settings.getPageIndex());
        // With more than one page, the last page is not also the first, so the check above is not
        // trivial.
        assertTrue(pageCount() > 1);
    }

    @Test
    public void aDragUnderTheThresholdSpringsBack() throws Exception {
        start(3, 1);
        Bitmap shown = screen();
        // The turn threshold is 20 dp in pixels; at density 2 that is 40 px, so the drag below
        // covers 20 px.
        float threshold = 20 * widget.getResources().getDisplayMetrics().density;
        float x = widget.getWidth() * 0.9f;
        drag(x, x - threshold / 2);
        // During the short drag the page corner is drawn lifted.
        assertFalse(shown.sameAs(screen())); // the corner is lifted
        // Gives the spring-back animation time to finish before the position and image are
        // checked.
        Thread.sleep(1500);
        TestSupport.idle();
        assertPosition(3, 1);
        assertTrue(shown.sameAs(screen()));
    }

    @Test
    public void theLastPageOfTheBookRefusesAForwardTurn() throws Exception {
        // Chapter 6 is taken as the book's last chapter.
        start(6, 0);
        int last = pageCount() - 1;
        // Jumps straight to the last page instead of turning to it.
        widget.moveToPage(last);
        Bitmap shown = screen();
        drag(widget.getWidth() * 0.9f, widget.getWidth() * 0.2f);
        TestSupport.idle();
        // The refused turn is reported with a toast, and the position and image stay unchanged.
        assertEquals(widget.getContext().getString(R.string.last_page_message), ShadowToast.getTextOfLatestToast());
        assertPosition(6, last);
        assertTrue(shown.sameAs(screen()));
    }
}
