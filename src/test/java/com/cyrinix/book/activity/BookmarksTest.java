package com.cyrinix.book.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.book.TestSupport;
import com.cyrinix.book.R;
import com.cyrinix.book.db.BookmarkDB;
import com.cyrinix.book.resource.BookResource;
import com.cyrinix.book.util.BookmarkAnalyzer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * Reader tests for bookmarks that build on ReaderCase's activity, controller, settings and menu
 * helpers. They cover adding a bookmark through the name dialog, the list ordered by chapter then
 * page and opening a chosen entry, deleting by long press once confirmed, and keeping bookmarks
 * across a restart while a second bookmark on the same page is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarksTest extends ReaderCase {

    /**
     * Looked up on each call, because after a restart and reset() a different instance reads the
     * stored bookmarks.
     */
    private BookmarkAnalyzer bookmarks() {
        return BookmarkAnalyzer.getInstance(activity);
    }

    /**
     * Checks both the count and the order, by text.
     */
    private void assertNames(List<BookmarkAnalyzer.BookmarkInfo> list, String... names) {
        assertEquals(names.length, list.size());
        for (int i = 0; i < names.length; i++)
            assertEquals(names[i], list.get(i).getText());
    }

    @Test
    public void addAsksANameStoresTheCurrentPageAndDisablesAdd() {
        // After this the current chapter is expected to be firstContent(), as the checks below
        // show.
        menu(R.id.tv_next);
        settings.setPageIndex(1);
        menu(R.id.tv_bookmark_add);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        EditText name = (EditText) shadowOf(dialog).getView();
        // OK stays disabled while the name is empty or only spaces, and is enabled once it has
        // other text.
        assertFalse(ok.isEnabled());
        name.setText("   ");
        assertFalse(ok.isEnabled());
        name.setText(" Start ");
        assertTrue(ok.isEnabled());
        ok.performClick();
        settle();

        // The name is stored trimmed: " Start " becomes "Start".
        assertNames(bookmarks().getBookmarks(), "Start");
        assertEquals(firstContent(), bookmarks().getBookmarks().get(0).getChapterId());
        assertEquals(1, bookmarks().getBookmarks().get(0).getPageIndex());
        tapPage();
        // The page now has a bookmark, so adding is disabled for it.
        assertFalse(activity.findViewById(R.id.tv_bookmark_add).isEnabled());
    }

    @Test
    public void listIsOrderedByChapterThenPageAndOpensTheChosenOne() {
        int first = firstContent();
        int second = BookResource.getInstance().getNextContentChapterResource(first).m_id;
        // Added out of order; the list must read a (first, page 3), b (first, page 7), c (second,
        // page 0).
        bookmarks().addBookmark("c", second, 0);
        bookmarks().addBookmark("b", first, 7);
        bookmarks().addBookmark("a", first, 3);

        menu(R.id.tv_bookmark_list);
        ShadowActivity.IntentForResult started = started(2, BookmarksActivity.class);
        BookmarksActivity screen = open(started, BookmarksActivity.class);
        ListView list = screen.findViewById(R.id.lv_bookmarks);
        assertEquals(3, list.getCount());
        // Row 2 is bookmark c; its page index 0 is shown as page 1.
        TextView position = list.getAdapter().getView(2, null, list).findViewById(R.id.tv_position);
        assertEquals(BookResource.getInstance().getChapterResource(second).m_title + ", page 1", position.getText().toString());
        assertNames(bookmarks().getBookmarks(), "a", "b", "c");

        // Row 1 is bookmark b, so choosing it moves the reader to the first chapter, page 7.
        choose(started, screen, R.id.lv_bookmarks, 1);
        assertEquals(first, settings.getChapterIndex());
        assertEquals(7, settings.getPageIndex());
    }

    @Test
    public void longPressDeletesFromListAndDatabaseOnceConfirmed() {
        bookmarks().addBookmark("a", firstContent(), 1);
        bookmarks().addBookmark("b", firstContent(), 2);
        // The list is also reachable from the options menu.
        optionsMenu(R.id.menu_bookmark_list);
        BookmarksActivity screen = open(started(2, BookmarksActivity.class), BookmarksActivity.class);
        ListView list = screen.findViewById(R.id.lv_bookmarks);

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // The negative button cancels, so both rows stay.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(2, list.getCount());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertEquals(1, list.getCount());
        // The row is gone from the database too, not only from the adapter.
        assertEquals(1, new BookmarkDB(screen).getCount());
        // Reloading from storage must give only the remaining bookmark.
        bookmarks().loadBookmarks();
        assertNames(bookmarks().getBookmarks(), "b");
    }

    @Test
    public void surviveRestartAndSecondOnSamePageIsRefused() throws Exception {
        bookmarks().addBookmark("one", firstContent(), 3);
        // A second bookmark on the same chapter and page is refused, so only "one" is kept.
        bookmarks().addBookmark("two", firstContent(), 3);
        assertNames(bookmarks().getBookmarks(), "one");

        controller.pause().stop().destroy();
        // reset() drops the held BookmarkAnalyzer, so the check below reads what was stored.
        TestSupport.reset();
        activity = TestSupport.start().get();
        assertNames(bookmarks().getBookmarks(), "one");
    }
}
