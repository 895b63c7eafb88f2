/*
 * Tests reading the bundled sample book through the launcher: the cover shown while the book
 * loads, a saved page's text and footer, keeping the same text after a relayout, and the layout
 * and percent positions of a long chapter. Pixel checks compare colours channel by channel within
 * a tolerance, 8 for single points and 24 when counting pixels, with alpha ignored. Most tests set
 * the chapter and page in SettingsManager before TestSupport.start, so the launcher opens there.
 */
package com.cyrinix.book;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.book.TestSupport;
import com.book.activity.MainActivity;
import com.cyrinix.book.resource.BookResource;
import com.cyrinix.book.text.Chapter;
import com.cyrinix.book.text.Element;
import com.cyrinix.book.text.PageText;
import com.cyrinix.book.text.TextCursor;
import com.cyrinix.book.text.TextLine;
import com.cyrinix.book.util.PageDrawer;
import com.cyrinix.book.widget.BookWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.Duration;

/** Reading through the launcher: the cover, a saved page of the sample book, a new layout. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadingTest {
    /** "The Ferryman" in assets/chapters.xml, the chapter of several pages. */
    private static final int LONG_CHAPTER = 3;
    /**
     * Expected colours, each checked per channel within 8.
     */
    private static final int COVER = 0xFF1F3A5F;
    private static final int SIDE_EDGE = 0xFFD8CBA8;

    private final SettingsManager settings = SettingsManager.getInstance();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void startShowsTheLoadingCoverThenTheCoverChapter() throws Exception {
        // The book is loaded anew, and held back while the launcher starts and draws.
        Field book = BookResource.class.getDeclaredField("m_instance");
        // Clearing the held BookResource forces the book to be loaded again by this start.
        book.setAccessible(true);
        book.set(null, null);
        ActivityController<MainActivity> controller;
        // The class lock is released at the end of this block, before waitReady lets the load
        // finish.
        synchronized (BookResource.class) {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            Bitmap loading = TestSupport.draw(TestSupport.widget());
            assertEquals(View.VISIBLE, controller.get().findViewById(R.id.progressView).getVisibility());
            // The cover fills the whole widget, where the page edge will be too.
            assertColor(COVER, loading, loading.getWidth() / 2, loading.getHeight() * 3 / 4);
            // While loading, the cover reaches x = width - 2; once loaded, that same point shows
            // the page edge colour.
            assertColor(COVER, loading, loading.getWidth() - 2, loading.getHeight() * 3 / 4);
        }
        TestSupport.waitReady();
        Bitmap cover = TestSupport.draw(TestSupport.widget());
        assertEquals(View.GONE, controller.get().findViewById(R.id.progressView).getVisibility());
        // After loading, the position in settings is the cover chapter.
        assertEquals(BookResource.COVER_CHAPTER_ID, settings.getChapterIndex());
        assertColor(COVER, cover, cover.getWidth() / 2, cover.getHeight() * 3 / 4);
        assertColor(SIDE_EDGE, cover, cover.getWidth() - 2, cover.getHeight() * 3 / 4);
    }

    @Test
    public void aSavedPageShowsItsLinesAndFooterAgainAfterARestart() throws Exception {
        settings.setChapterIndex(LONG_CHAPTER);
        settings.setPageIndex(1);
        ActivityController<MainActivity> controller = TestSupport.start();
        Bitmap screen = TestSupport.draw(TestSupport.widget());
        PageDrawer drawer = TestSupport.widget().getPageDrawer();
        PageText page = chapter().getPageText(1);
        // Text may reach down to the page rectangle's bottom minus the footer height; the footer
        // lies below that.
        int textBottom = drawer.m_rectPage.bottom - drawer.getFooterHeight();
        int width = drawer.m_rectPage.width();

        // One band of rows with text for each line that is not empty, down to the footer, in the
        // settings' text colour on the page colour.
        int back = LibraryApplication.getInstance().getPageBackColor();
        // A row counts as ink when any pixel in it is off the background colour; a band starts at
        // an ink row after a blank row. For example, ink rows 10 to 25, blank rows 26 to 30 and
        // ink rows 31 to 46 give 2 bands.
        int bands = 0, lastInk = 0;
        boolean inBand = false;
        for (int y = 0; y < textBottom; y++) {
            boolean ink = count(screen, 0, width, y, y + 1, back) < width;
            if (ink && !inBand)
                bands++;
            if (ink)
                lastInk = y;
            inBand = ink;
        }
        int lines = 0;
        // Counts only the lines whose first element is not a LineBreak, that is, the lines that
        // draw text.
        for (int l = 0; l < page.getLineCount(); l++) {
            TextLine line = page.getLine(l);
            if (chapter().getParagraph(line.getParagraph()).getElement(line.getBeginElement()).getType()
                    != Element.Type.LineBreak)
                lines++;
        }
        assertTrue(lines > 10);
        assertEquals(lines, bands);
        // The last ink must fall within two line heights of the text bottom; with textBottom 1000
        // and 20 lines, lastInk must be above 900.
        assertTrue(lastInk > textBottom - 2 * textBottom / page.getLineCount());
        int text = settings.getFontColorDay();
        // Over a thousand pixels in the day text colour mean the text is drawn in that colour.
        assertTrue(count(screen, 0, width, 0, textBottom, text) > 1000);
        // The footer: the title on the left, the percent and the time of day on the right.
        assertTrue(count(screen, 0, width / 3, textBottom, drawer.m_rectPage.bottom, text) > 20);
        assertTrue(count(screen, width * 2 / 3, width, textBottom, drawer.m_rectPage.bottom, text) > 20);

        controller.pause().stop().destroy();
        TestSupport.start();
        Bitmap again = TestSupport.draw(TestSupport.widget());
        assertEquals(LONG_CHAPTER, settings.getChapterIndex());
        assertEquals(1, settings.getPageIndex());
        // Only the area above the footer is compared, since the footer's clock may differ between
        // the two starts.
        assertTrue(Bitmap.createBitmap(screen, 0, 0, width, textBottom)
                .sameAs(Bitmap.createBitmap(again, 0, 0, width, textBottom)));
    }

    @Test
    public void aNewLayoutKeepsThePageHoldingTheSameText() throws Exception {
        settings.setChapterIndex(LONG_CHAPTER);
        settings.setPageIndex(4);
        ActivityController<MainActivity> controller = TestSupport.start();
        BookWidget widget = TestSupport.widget();
        // The banner ad has loaded, which makes the widget look for the page of the saved line.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.draw(widget);
        assertEquals(4, settings.getPageIndex());
        // The cursor where page 4 begins, to be found again after the layout changes.
        TextCursor cursor = chapter().getPageText(4).getBeginCursor();

        // Back from another screen, the same layout: the same page (it begins inside a paragraph).
        controller.pause().resume();
        TestSupport.waitReady();
        TestSupport.draw(widget);
        assertEquals(4, settings.getPageIndex());

        // The banner goes: the page grows and holds more lines.
        int height = widget.getHeight();
        // hideAD(2) removes the banner, as the height check below confirms.
        controller.get().hideAD(2);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(widget.getHeight() > height);
        TestSupport.draw(widget);
        // A taller page holds more lines, so the index changes, but the new page must contain the
        // old start: begin <= cursor < end.
        assertNotEquals(4, settings.getPageIndex());
        PageText page = chapter().getPageText(settings.getPageIndex());
        assertTrue(compare(page.getBeginCursor(), cursor) <= 0);
        assertTrue(compare(cursor, page.getEndCursor()) < 0);
    }

    @Test
    public void aLongChapterIsLaidOutWithNoTextLostOrRepeatedAndPositionedInPercent() throws Exception {
        settings.setChapterIndex(LONG_CHAPTER);
        TestSupport.start();
        PageDrawer drawer = TestSupport.widget().getPageDrawer();
        Chapter chapter = chapter();
        BookResource book = BookResource.getInstance();
        // Characters in all chapters before this one; element offsets are added to it to get book
        // positions.
        long chapterStart = book.getPreviousChaptersSize(LONG_CHAPTER);
        assertTrue(chapter.getPageCount() > 5);
        // The expected paragraph and element at which the next line begins.
        int paragraph = 0, element = 0;
        for (int i = 0; i < chapter.getPageCount(); i++) {
            PageText page = chapter.getPageText(i);
            // Each page begins where the one before ended, and its position is taken from there.
            long position = chapterStart + chapter.getParagraph(paragraph).getElement(element).getOffset();
            assertEquals(position, page.getPreviousSize());
            settings.setPageIndex(i);
            // The percentage uses integer division: position 5000 in a book of 40000 gives 12.
            assertEquals(position * 100 / book.getBookSize(), drawer.getCurrentPositionInPercents());
            for (int l = 0; l < page.getLineCount(); l++) {
                TextLine line = page.getLine(l);
                assertEquals(paragraph, line.getParagraph());
                assertEquals(element, line.getBeginElement());
                // Each line must advance at least one element, so no text is repeated or left out
                // between lines.
                assertTrue(line.getEndElement() > element);
                element = line.getEndElement();
                // Past the paragraph's last element, the next line must start element 0 of the
                // next paragraph.
                if (element == chapter.getParagraph(paragraph).getElementCount()) {
                    paragraph++;
                    element = 0;
                }
            }
        }
        // After the last page, every paragraph of the chapter has been consumed.
        assertEquals(chapter.getParagraphCount(), paragraph);
        settings.setChapterIndex(BookResource.COVER_CHAPTER_ID);
        // update(false) makes the widget read the cover chapter, whose position must be 0%.
        TestSupport.widget().update(false);
        assertEquals(0, drawer.getCurrentPositionInPercents());
    }

    private static Chapter chapter() {
        return TestSupport.widget().getPageDrawer().getChapterCache().getCurrentChapter();
    }

    private static int compare(TextCursor a, TextCursor b) {
        // Orders cursors by paragraph first, then by element; only the sign of the result is used.
        return a.getParagraphIndex() != b.getParagraphIndex() ? a.getParagraphIndex() - b.getParagraphIndex()
                : a.getElementIndex() - b.getElementIndex();
    }

    private static boolean near(int expected, int pixel, int tolerance) {
        return Math.abs(Color.red(pixel) - Color.red(expected)) <= tolerance
                && Math.abs(Color.green(pixel) - Color.green(expected)) <= tolerance
                && Math.abs(Color.blue(pixel) - Color.blue(expected)) <= tolerance;
    }

    private static void assertColor(int expected, Bitmap bitmap, int x, int y) {
        // The failure message is the actual pixel in hex.
        assertTrue(Integer.toHexString(bitmap.getPixel(x, y)), near(expected, bitmap.getPixel(x, y), 8));
    }

    /** Pixels of the colour (within 24 in each channel) in the rectangle. */
    private static int count(Bitmap bitmap, int x0, int x1, int y0, int y1, int color) {
        int n = 0;
        for (int y = y0; y < y1; y++)
            for (int x = x0; x < x1; x++)
                if (near(color, bitmap.getPixel(x, y), 24))
                    n++;
        return n;
    }
}
