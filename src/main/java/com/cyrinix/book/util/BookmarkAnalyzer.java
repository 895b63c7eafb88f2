/*
 * Keeps one shared in-memory copy of the saved bookmarks, each a name with a chapter and a page
 * index, backed by BookmarkDB. The constructor fills the list from the database. Additions write
 * to the database and then reload the whole list, and deletions remove from both the list and the
 * database. Callers share one instance through getInstance, and lookups scan the cached list.
 */
package com.cyrinix.book.util;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.cyrinix.book.db.BookmarkDB;

import java.util.ArrayList;

public class BookmarkAnalyzer {
    private BookmarkDB m_database;
    /**
     * The single shared instance, created lazily by getInstance.
     */
    private static BookmarkAnalyzer m_instance;
    /**
     * Cursor from the most recent load; it stays open until the next load closes and replaces it.
     */
    public Cursor __bookmarkCv;
    public class BookmarkInfo {
        private String	    __name;
        private int	    __chapter;
        private int	    __pageIndex;
        public BookmarkInfo (String 	    name,
                             int		    chapter,
                             int		    pageIndex) {
            __name          = name;
            __chapter       = chapter;
            __pageIndex     = pageIndex;
        }

        public String getText () {
            return __name;
        }

        public int getChapterId () {
            return __chapter;
        }

        public int getPageIndex () {
            return __pageIndex;
        }


    }


    public  ArrayList<BookmarkInfo> __bookmarkInfos ;




    public BookmarkAnalyzer (Context 	    context) {
        __bookmarkInfos  = new ArrayList<BookmarkInfo> ();
        m_database 	 = new BookmarkDB(context);
        loadBookmarks();
    }
    /**
     * Double-checked creation: only the first call's context builds the instance, and contexts
     * passed later are ignored.
     */
    public static BookmarkAnalyzer getInstance (Context context) {
        if (m_instance == null) {
            synchronized (BookmarkAnalyzer.class) {
                if (m_instance == null) {
                    m_instance  = new BookmarkAnalyzer (context);
                }
            }
        }
        return m_instance;
    }

    public ArrayList<BookmarkInfo> getBookmarks () {
        return __bookmarkInfos;
    }

    /**
     * Linear scan of the cached list; returns true on the first entry that matches both chapter
     * and page.
     */
    public boolean isBookmark (int chapter, int    pageIndex) {
        boolean result = false;
        for (int i = 0; i < __bookmarkInfos.size(); i++) {
            BookmarkInfo info = __bookmarkInfos.get (i);
            if ((info.getChapterId () == chapter ) && (info.getPageIndex () == pageIndex)) {
                result  = true;
                break;
            }
        }
        return result;
    }

    public void addBookmark (String 	    text,
                             int		    chapter,
                             int		    pageIndex) {

        // Builds the row id from chapter and page, so chapter 3, page 12 gives "3 12"; the same
        // pair always maps to the same id.
        String id =  String.format("%d %d", chapter, pageIndex);


        boolean inserted =m_database.insert(id, text, chapter, pageIndex);


        // Reloads from the database instead of appending, so the cached list reflects whatever the
        // insert actually stored.
        loadBookmarks ();
        Log.i (null,"b"+Boolean.toString(inserted));



    }
    /**
     * Only the first matching cached entry is removed, and the database row is deleted only when
     * such an entry exists in the cache.
     */
    public void deleteBookmark (int chapter, int    pageIndex) {
        for (int i = 0; i < __bookmarkInfos.size(); i++) {
            BookmarkInfo info = __bookmarkInfos.get (i);

            if ((info.getChapterId () == chapter ) && (info.getPageIndex () == pageIndex)) {
                __bookmarkInfos.remove(i);
                m_database.delete(chapter, pageIndex);
                break;
            }
        }
    }
    /**
     * Rebuilds the list from scratch, reading columns 1, 2 and 3 of each row as name, chapter and
     * page index. If the query returns null or no rows, the list stays empty.
     */
    public void loadBookmarks () {
        __bookmarkInfos.clear();

        if (__bookmarkCv != null)
            __bookmarkCv.close();
        __bookmarkCv = m_database.loadAll();
        if (__bookmarkCv != null) {
            if (__bookmarkCv.moveToFirst()) {
                for (int i = 0; i < m_database.getCount(); i++) {
                    __bookmarkCv.moveToPosition(i);
                    BookmarkInfo info=new BookmarkInfo(__bookmarkCv.getString(1),__bookmarkCv.getInt(2),__bookmarkCv.getInt(3));
                    __bookmarkInfos.add(info);
                }
            }
        }
    }
}
