/*
 * Keeps a three-slot window of chapters (previous, current and next) so page flips can cross
 * chapter boundaries without waiting for parsing. setCurrentChapter fills the current slot
 * synchronously and the neighbours on a background thread. moveToNextPage steps within a chapter
 * or, at a boundary, calls moveToNextChapter, which rotates the slots and loads the new far
 * neighbour in the background. Background results pass through setNeighbour, which discards them
 * if the current slot changed meanwhile. canFlip, getNextDrawedPage and getNextPagePreviousSize
 * read the slots to decide whether a flip may happen, which page to draw and where it starts.
 */
package com.cyrinix.book.text;

import com.cyrinix.book.LibraryApplication;
import com.cyrinix.book.R;
import com.cyrinix.book.resource.BookResource;
import com.cyrinix.book.resource.ChapterResource;
import com.cyrinix.book.util.PaintContext;

public class ChapterCache {
    /**
     * Indexed by ID_PREVIOUS, ID_CURRENT and ID_NEXT; a null slot means not loaded yet or no such
     * chapter.
     */
    private Chapter[] m_cache;
    /**
     * The slot numbers make ID_CURRENT + direction the neighbour slot for a direction of -1 or 1.
     */
    public static final int ID_NEXT = 2;
    public static final int ID_PREVIOUS = 0;
    private static final int ID_CURRENT = 1;

    /**
     * Pairs a page to draw with the chapter it belongs to, which after a boundary flip is a
     * neighbour.
     */
    public static class DrawedPage {
        private Chapter m_chapter;
        public PageText m_page;

        public DrawedPage(Chapter chapter, PageText page) {
            m_chapter = chapter;
            m_page = page;
        }

        public Chapter getChapter() {
            return m_chapter;
        }

        public PageText getPage() {
            return m_page;
        }

        public void setChapter(Chapter chapter) {
            m_chapter = chapter;
        }

        public void setPage(PageText page) {
            m_page = page;
        }
    }


    private Chapter[] getNewCache() {
        Chapter[] cache = new Chapter[3];
        cache[ID_PREVIOUS] = null;
        cache[ID_CURRENT] = null;
        cache[ID_NEXT] = null;
        return cache;
    }

    public ChapterCache() {
        m_cache = getNewCache();
    }

    /**
     * Returns the live array, so writes through it change the cache.
     */
    public Chapter[] getCache() {
        return m_cache;
    }

    public Chapter getCurrentChapter() {
        return m_cache[ID_CURRENT];
    }

    public void setCurrentChapter(Chapter chapter) {
        m_cache[ID_CURRENT] = chapter;
    }

    /**
     * Returns false when the flip would cross a chapter boundary and that neighbour chapter is not
     * loaded and parsed yet. The direction is -1 back or 1 forward. Reaching the end of
     * the book also shows a message.
     */
    public synchronized boolean canFlip(int chapterId, int pageIndex, int direction) {
        // Flips that stay inside the current chapter, and any direction other than -1 or 1, return
        // true.
        BookResource b = BookResource.getInstance();
        if (direction == -1) {
            if (m_cache[ID_CURRENT].isFirstPage(pageIndex)) {
                ChapterResource cr = b.getPrevContentChapterResource(chapterId);
                if (cr != null) {
                    // A null slot means the background load has not finished yet.
                    if (m_cache[ID_PREVIOUS] == null)
                        return false;
                    if (!m_cache[ID_PREVIOUS].isReady())
                        return false;
                } else {
                    return false;
                }
            }
        }
        if (direction == 1) {
            if (m_cache[ID_CURRENT].isLastPage(pageIndex)) {
                ChapterResource cr = b.getNextContentChapterResource(chapterId);
                if (cr != null) {
                    if (m_cache[ID_NEXT] == null)
                        return false;
                    if (!m_cache[ID_NEXT].isReady())
                        return false;
                } else {
                    // No next content chapter means the end of the book has been reached.
                    LibraryApplication.getInstance().showMessage(R.string.last_page_message);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Keeps each chapter's paragraphs but drops its pages, so the next fillPages lays it out from
     * the start.
     */
    public void clear() {
        if (m_cache[ID_PREVIOUS] != null) {
            m_cache[ID_PREVIOUS].clearPages();
        }
        if (m_cache[ID_CURRENT] != null) {
            m_cache[ID_CURRENT].clearPages();
        }
        if (m_cache[ID_NEXT] != null) {
            m_cache[ID_NEXT].clearPages();
        }
    }

    public boolean completed() {
        return m_cache[ID_CURRENT] != null && m_cache[ID_CURRENT].isReady();
    }

    /**
     * Returns the stored start position of the page a flip would show, found by scanning the slots
     * for chapterId; forward scans from the previous slot, backward from the next slot. A missing
     * target page, or no matching chapter, gives retV.
     */
    public long getNextPagePreviousSize(int chapterId, int pageIndex, int direction) {
        long retV = 100;
        Chapter chapter = null;
        if (direction > 0) {
            for (int i = 0; i < m_cache.length; i++) {
                chapter = m_cache[i];
                if (chapter != null) {
                    if (chapter.getId() == chapterId) {
                        if (chapter.isLastPage(pageIndex)) {
                            ChapterResource cr = BookResource.getInstance().getNextContentChapterResource(chapterId);
                            // Crossing forward, the next chapter's first page starts at that
                            // chapter's previous-chapters size.
                            return BookResource.getInstance().getPreviousChaptersSize(cr.m_id);
                        } else {
                            return chapter.getPageText(pageIndex + 1) != null ? chapter.getPageText(pageIndex + 1).getPreviousSize() : retV;
                        }
                    }
                }
            }
        } else {
            for (int i = m_cache.length - 1; i >= 0; i--) {
                chapter = m_cache[i];
                if (chapter != null) {
                    if (chapter.getId() == chapterId) {
                        if (chapter.isFirstPage(pageIndex)) {
                            // The previous chapter's last page, once that chapter is laid out.
                            Chapter previous = m_cache[ID_PREVIOUS];
                            if (previous != null && previous.getPageCount() > 0)
                                return previous.getPageText(previous.getPageCount() - 1).getPreviousSize();
                            // Before the previous chapter has pages, this chapter's own
                            // previous-chapters size is returned.
                            return BookResource.getInstance().getPreviousChaptersSize(chapterId);
                        } else {
                            return chapter.getPageText(pageIndex - 1) != null ? chapter.getPageText(pageIndex - 1).getPreviousSize() : retV;
                        }
                    }
                }
            }
        }
        return retV;
    }

    /**
     * Returns the chapter and page to show after flipping one page, or null when the needed slot
     * is empty or the direction is neither -1 nor 1. A neighbour is laid out with fillPages first,
     * and because fillPages resumes after stored pages, repeated crossings do not duplicate pages.
     */
    public DrawedPage getNextDrawedPage(final PaintContext paintContext, int pageIndex, int direction) {
        DrawedPage dp = null;
        Chapter chapter = null;
        int iPageIndex = 0;
        if (direction == 1) {
            if (!m_cache[ID_CURRENT].isLastPage(pageIndex)) {
                chapter = m_cache[ID_CURRENT];
                iPageIndex = pageIndex + 1;
            } else {
                if (m_cache[ID_NEXT] != null) {
                    chapter = m_cache[ID_NEXT];
                    chapter.fillPages(paintContext);  // 跨章节
                }
            }
            if (chapter != null) {
                // iPageIndex stays 0 on a forward crossing, so the next chapter's first page is
                // shown.
                dp = new DrawedPage(chapter, chapter.getPageText(iPageIndex));

            }
        } else if (direction == -1) {
            if (pageIndex != 0) {
                chapter = m_cache[ID_CURRENT];
                iPageIndex = pageIndex - 1;
            } else {
                if (m_cache[ID_PREVIOUS] != null) {
                    chapter = m_cache[ID_PREVIOUS];

                    chapter.fillPages(paintContext);    // 跨章节

                    // With no pages this is -1, getPageText returns null, and the DrawedPage holds
                    // a null page.
                    iPageIndex = chapter.getPageCount() - 1;
                }
            }
            if (chapter != null) {
                dp = new DrawedPage(chapter, chapter.getPageText(iPageIndex));
            }
        }
        return dp;
    }

    public boolean isNull() {
        return m_cache[ID_CURRENT] == null;
    }

    /**
     * Rotates the three slots toward the direction of travel and drops the far slot. A background
     * thread then loads the new neighbour beyond the new current chapter into slot ID_CURRENT +
     * direction, unless the current chapter has changed again by then.
     */
    public synchronized ChapterCursor moveToNextChapter(int chapterId, int direction) {
        ChapterCursor chapterCursor = null;
        ChapterResource cr = null;
        if (direction == 1) {
            if (m_cache[ID_NEXT] != null) {
                m_cache[ID_PREVIOUS] = m_cache[ID_CURRENT];
                m_cache[ID_CURRENT] = m_cache[ID_NEXT];
                m_cache[ID_NEXT] = null;
                // The cursor names the new current chapter: page 0 going forward, its last page
                // going back. It stays null when the slot was empty or no such resource exists.
                cr = BookResource.getInstance().getNextContentChapterResource(chapterId);
                if (cr != null) {
                    chapterCursor = new ChapterCursor(cr.m_id, 0);
                }
            }
        } else if (direction == -1) {
            if (m_cache[ID_PREVIOUS] != null) {
                m_cache[ID_NEXT] = m_cache[ID_CURRENT];
                m_cache[ID_CURRENT] = m_cache[ID_PREVIOUS];
                m_cache[ID_PREVIOUS] = null;
                cr = BookResource.getInstance().getPrevContentChapterResource(chapterId);
                if (cr != null) {
                    chapterCursor = new ChapterCursor(cr.m_id, m_cache[ID_CURRENT].getPageCount() - 1);
                }
            }
        }

        if (chapterCursor != null) {
            // The new current chapter's id, from which the thread looks one more chapter ahead in
            // the same direction.
            final int resourceId = cr.m_id;
            // Captured so setNeighbour can tell whether a later move has replaced the current
            // chapter.
            final Chapter current = m_cache[ID_CURRENT];
            new Thread() {

                @Override
                public void run() {
                    ChapterResource cr = null;
                    if (direction == 1) {
                        cr = BookResource.getInstance().getNextContentChapterResource(resourceId);
                    } else {
                        cr = BookResource.getInstance().getPrevContentChapterResource(resourceId);
                    }

                    // Parsing happens in the Chapter constructor, here off the calling thread.
                    Chapter localChapter = cr != null ? new Chapter(cr) : null;
                    // Readers may see null until this runs; canFlip and moveToNextPage treat null
                    // as not loaded.
                    setNeighbour(current, ID_CURRENT + direction, localChapter);
                }
            }.start();
        }
        return chapterCursor;
    }

    /**
     * Returns the cursor after one page flip, or null at a chapter boundary whose neighbour is not
     * loaded. It is not synchronized itself; the boundary case goes through the synchronized
     * moveToNextChapter.
     */
    public ChapterCursor moveToNextPage(int chapterId, int pageIndex, int direction) {
        if (direction == 1) {
            if (m_cache[ID_CURRENT].isLastPage(pageIndex)) {
                if (m_cache[ID_NEXT] != null) {
                    return moveToNextChapter(chapterId, direction);
                } else {
                    return null;
                }
            }
        } else if (direction == -1) {
            if (pageIndex == 0) {
                if (m_cache[ID_PREVIOUS] != null) {
                    return moveToNextChapter(chapterId, direction);
                } else {
                    return null;
                }
            }
        }
        // Within a chapter, step one page in the given direction, which is added as the page
        // delta.
        return new ChapterCursor(chapterId, pageIndex + direction);
    }

    /**
     * The current chapter is parsed on the calling thread. Its neighbours are parsed on a
     * background thread, so they may stay null for a while after this returns, and are dropped if
     * the current chapter has been set again by then.
     */
    public synchronized void setCurrentChapter(final int chapterId) {
        m_cache[ID_PREVIOUS] = null;
        m_cache[ID_NEXT] = null;
        // Parsed on the calling thread, so the current chapter is ready when this returns.
        final Chapter current = m_cache[ID_CURRENT] = new Chapter(chapterId);
        new Thread() {
            @Override
            public void run() {
                ChapterResource previous = BookResource.getInstance().getPrevContentChapterResource(chapterId);
                if (previous != null)
                    setNeighbour(current, ID_PREVIOUS, new Chapter(previous));
                ChapterResource next = BookResource.getInstance().getNextContentChapterResource(chapterId);
                if (next != null)
                    setNeighbour(current, ID_NEXT, new Chapter(next));
            }
        }.start();
    }

    /**
     * Stores a neighbour parsed on a background thread, unless the current chapter is no longer
     * the one it was parsed for.
     */
    private synchronized void setNeighbour(Chapter current, int slot, Chapter chapter) {
        // An identity comparison: a result is stored only if the same Chapter object is still
        // current.
        if (m_cache[ID_CURRENT] == current)
            m_cache[slot] = chapter;
    }

    /**
     * Returns the first cached chapter with this id, or null; an exception during the scan is
     * swallowed and also yields null.
     */
    public Chapter getChapter(int chapterId) {
        Chapter retV = null;
        try {
            for (Chapter ch : m_cache) {
                if (ch != null) {
                    if (ch.getId() == chapterId) {
                        retV = ch;
                        break;
                    }
                }
            }
        } catch (Exception e) {

        }
        return retV;
    }

    /**
     * A chapter id and page index pair, where -1 in either field marks it as unset.
     */
    public class ChapterCursor {
        private int m_chapterId = -1;
        private int m_page = -1;

        public ChapterCursor() {
        }

        public ChapterCursor(int chapterId, int pageIndex) {
            m_chapterId = chapterId;
            m_page = pageIndex;
        }

        public int getChapterId() {
            return m_chapterId;
        }

        public int getPageIndex() {
            return m_page;
        }

        public void setChapterId(int chapterId) {
            m_chapterId = chapterId;
        }

        public void setPageIndex(int pageIndex) {
            m_page = pageIndex;
        }
    }
}
