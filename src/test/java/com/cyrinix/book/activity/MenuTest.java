/*
 * Drives the reader's menus as a user would and checks where each action leads. It covers the
 * bottom menu and the second ("more") menu reached by tapping the page, the options menu, the
 * chapter list screen, and the about and privacy screens. Position checks read the chapter and
 * page from the shared SettingsManager, so a test can set a page index beforehand and see whether
 * navigation resets it. Started screens are caught from the reader's shadow and launched by hand,
 * and ReaderCase.choose hands the chapter list's result back.
 */
package com.cyrinix.book.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.book.TestSupport;
import com.cyrinix.book.R;
import com.cyrinix.book.resource.BookResource;
import com.cyrinix.book.resource.ChapterResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest extends ReaderCase {

    /** The first top-level chapter with children. */
    private static int heading(BookResource book) {
        // Scans top-level entries from index 0, so the book must contain a chapter with children
        // for the loop to stop.
        int heading = 0;
        while (book.get(heading).isEmpty())
            heading++;
        return heading;
    }

    private void assertPosition(int chapter, int page) {
        assertEquals(chapter, settings.getChapterIndex());
        assertEquals(page, settings.getPageIndex());
    }

    @Test
    public void tapOpensMenuTapOrBackClosesMoreOpensSecond() {
        tapPage();
        assertTrue(activity.isMenuOpened());
        tapPage();
        assertFalse(activity.isMenuOpened());
        tapPage();
        activity.onBackPressed();
        settle();
        assertFalse(activity.isMenuOpened());
        assertFalse(activity.isFinishing());
        menu(R.id.tv_more);
        assertFalse(activity.isMenuOpened());
        assertTrue(activity.isMenuMoreOpened());
        activity.onBackPressed();
        settle();
        assertFalse(activity.isMenuMoreOpened());
    }

    @Test
    public void previousAndNextOpenPageZeroOfNeighbourDisabledAtEnds() {
        BookResource book = BookResource.getInstance();
        int first = firstContent();
        int second = book.getNextContentChapterResource(first).m_id;
        tapPage();
        // The reader starts on the cover, so previous is disabled at first.
        assertFalse(activity.findViewById(R.id.tv_previous).isEnabled());
        click(activity, R.id.tv_next);
        assertPosition(first, 0);
        // A page is set before each move to check that previous and next land on page 0 of the
        // neighbour instead of keeping the page.
        settings.setPageIndex(2);
        optionsMenu(R.id.menu_next);
        assertPosition(second, 0);
        settings.setPageIndex(1);
        menu(R.id.tv_previous);
        assertPosition(first, 0);
        optionsMenu(R.id.menu_previous);
        // Going back from the first content chapter returns to the cover.
        assertPosition(BookResource.COVER_CHAPTER_ID, 0);

        int last = second;
        // Walks the content chapters to the last one, which has no next content chapter.
        while (book.getNextContentChapterResource(last) != null)
            last = book.getNextContentChapterResource(last).m_id;
        settings.setChapterIndex(last);
        // Reopening the menu after changing the chapter refreshes the buttons: at the last
        // chapter, next is off and previous is on.
        tapPage();
        assertFalse(activity.findViewById(R.id.tv_next).isEnabled());
        assertTrue(activity.findViewById(R.id.tv_previous).isEnabled());
    }

    @Test
    public void contentsExpandHeadingOpenChapterAtPageZeroOrKeepPage() {
        BookResource book = BookResource.getInstance();
        int heading = heading(book);
        ChapterResource chapter = book.get(heading);
        // The heading starts collapsed, so choosing its row must expand it.
        chapter.setExpanded(false);
        ChapterResource child = chapter.get(0);
        // Sets a nonzero page that opening the child chapter from the list should reset to 0.
        settings.setPageIndex(4);

        menu(R.id.tv_catalog);
        // The chapter list is started for a result with request code 1.
        ShadowActivity.IntentForResult started = started(1, ChaptersActivity.class);
        ChaptersActivity chapters = open(started, ChaptersActivity.class);
        choose(started, chapters, R.id.lv_chapters, heading);
        // Choosing a heading expands it instead of finishing the screen.
        assertFalse(chapters.isFinishing());
        ListView list = chapters.findViewById(R.id.lv_chapters);
        // The first child is listed directly below its heading.
        assertSame(child, list.getItemAtPosition(heading + 1));
        // With only this heading expanded, the list holds every top-level entry plus its children;
        // for example, 10 entries and 3 children give 13 rows.
        assertEquals(book.size() + chapter.size(), list.getCount());
        View row = list.getAdapter().getView(heading + 1, null, list);
        // Each row is indented by the nesting dimension times the chapter's nesting level, applied
        // as left padding of the item layout.
        assertEquals(chapters.getResources().getDimensionPixelSize(R.dimen.item_chapter_nesting_indent) * child.getNestingLevel(),
                row.findViewById(R.id.ll_item).getPaddingLeft());
        choose(started, chapters, R.id.lv_chapters, heading + 1);
        assertPosition(child.m_id, 0);

        settings.setPageIndex(3);
        optionsMenu(R.id.menu_catalog);
        started = started(1, ChaptersActivity.class);
        // The heading stays expanded from the first visit, so its child is still at heading + 1.
        choose(started, open(started, ChaptersActivity.class), R.id.lv_chapters, heading + 1);
        // Choosing the chapter already being read keeps the page at 3.
        assertPosition(child.m_id, 3);
    }

    @Test
    public void dayNightSwitchesPageBarsAdContainerAndChapterList() {
        // Moves off the cover first, so the drawn page is a content page.
        menu(R.id.tv_next);
        menu(R.id.tv_day_night);
        assertTrue(settings.isNight());
        assertEquals(activity.getColor(R.color.navigation_bar_dark), activity.getWindow().getStatusBarColor());
        assertEquals(activity.getWindow().getStatusBarColor(), activity.getWindow().getNavigationBarColor());
        assertEquals(activity.getColor(R.color.menu_background_dark),
                ((ColorDrawable) activity.findViewById(R.id.adContainer).getBackground()).getColor());
        Bitmap page = TestSupport.draw(TestSupport.widget());
        // count samples every second row, so at most half of width × height can match. The check
        // therefore needs over half the samples in the night background colour, for example more
        // than 60000 of the 120000 samples on a 400 × 600 page.
        assertTrue(count(page, 0, page.getWidth(), activity.getColor(R.color.back_night)) > page.getWidth() * page.getHeight() / 4);

        BookResource book = BookResource.getInstance();
        int heading = heading(book);
        // A fresh chapter list is built to check that it picks up night mode when created.
        ChaptersActivity chapters = Robolectric.buildActivity(ChaptersActivity.class).setup().get();
        ListView list = chapters.findViewById(R.id.lv_chapters);
        assertEquals(activity.getColor(R.color.back_night), ((ColorDrawable) list.getBackground()).getColor());
        View row = list.getAdapter().getView(heading, null, list);
        assertEquals(settings.getFontColorNight(), ((TextView) row.findViewById(R.id.tv_title)).getCurrentTextColor());
        // The expected icon follows the heading's current expanded state instead of assuming one.
        int icon = book.get(heading).isExpanded() ? R.drawable.chapter_expanded_night : R.drawable.chapter_collapsed_night;
        assertEquals(icon, shadowOf(((ImageView) row.findViewById(R.id.iv_icon)).getDrawable()).getCreatedFromResId());

        menu(R.id.tv_day_night);
        assertFalse(settings.isNight());
        assertEquals(activity.getColor(R.color.navigation_bar_light), activity.getWindow().getStatusBarColor());

        // The options menu toggles night mode the same way as the bottom menu.
        optionsMenu(R.id.menu_day_night);
        assertTrue(settings.isNight());
        assertEquals(activity.getColor(R.color.navigation_bar_dark), activity.getWindow().getStatusBarColor());
    }

    @Test
    public void aboutShowsBookPrivacyPolicyOpensAddress() {
        menu(R.id.tv_about);
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookInfoActivity.class.getName(), about.getComponent().getClassName());
        BookInfoActivity info = Robolectric.buildActivity(BookInfoActivity.class, about).setup().get();
        assertEquals(info.getString(R.string.book_title), ((TextView) info.findViewById(R.id.tv_book_title)).getText().toString());
        optionsMenu(R.id.menu_about);
        // Both the menu button and the options item must open the same about screen.
        assertEquals(about.getComponent(), shadowOf(activity).getNextStartedActivity().getComponent());

        menu(R.id.tv_privacy_policy);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The privacy link opens as a view intent on the URL string from resources.
        assertEquals(activity.getString(R.string.privacy_policy_url), web.getDataString());
    }
}
