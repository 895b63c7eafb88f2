/*
 * Keeps bookmarks in one SQLite table keyed by title, with a preview text, chapter and index in
 * each row. Callers insert rows, list them ordered by chapter then index, count them, and delete
 * by chapter and index. setBookId builds the WHERE clause that setString and setInt use for their
 * one-column updates, so it has to be called before them. Except for the getters and setBookId,
 * each operation opens a database handle and closes it before returning.
 */
package com.cyrinix.book.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class BookmarkDB extends SQLiteOpenHelper {

    /**
     * Indexes into __columns; their order has to match the column-name array.
     */
    public static final int BOOKMARK_TITLE = 0;
    public static final int BOOKMARK_CONTENT = 1;
    public static final int BOOKMARK_CHAPTER = 2;
    public static final int BOOKMARK_INDEX = 3;

    private static final String __dbName = "Bookmark.db";
    private static final String __tableName = "Bookmark";
    private static final int __dbVersion = 1;

    private String __bookId = "";
    private String[] __columns = {"BOOKMARK_TITLE", "BOOKMARK_CONTENT", "BOOKMARK_CHAPTER", "BOOKMARK_INDEX"};
    /**
     * Stays empty until setBookId runs; Android's update with an empty where clause applies to
     * every row.
     */
    private String __selection = "";

    public BookmarkDB(Context context) {
        super(context, __dbName, null, __dbVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite table names ignore case, so BookMark here and __tableName name the same table.
        String createTable = "create table BookMark";
        createTable += "(";
        createTable += "BOOKMARK_TITLE              varchar                        not null,";
        createTable += "BOOKMARK_CONTENT            varchar                        null,";
        createTable += "BOOKMARK_CHAPTER            integer                        null,";
        createTable += "BOOKMARK_INDEX              integer                        null,";
        // Title is the primary key, so inserting a title that already exists fails and insert
        // returns false.
        createTable += "constraint PK_BOOKCONFIG primary key(BOOKMARK_TITLE)";
        createTable += ");";
        db.execSQL(createTable);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public String getBookId() {
        return this.__bookId;
    }

    /**
     * Sets the title the updates target: an id of A'b gives the clause BOOKMARK_TITLE = 'A''b'.
     */
    public void setBookId(String bookId) {
        this.__bookId = bookId;
        // the book id is escaped as an SQL literal so quotes in it cannot alter the clause
        this.__selection = __columns[BOOKMARK_TITLE] + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(__bookId));

    }


    /**
     * column must be 0 to 3; any other value throws here, outside the try in setValue.
     */
    public boolean setString(int column, String value) {
        ContentValues row = new ContentValues();
        row.put(__columns[column], value);
        return setValue(row);
    }

    public boolean setInt(int column, int value) {
        ContentValues row = new ContentValues();
        row.put(__columns[column], value);
        return setValue(row);
    }

    private boolean setValue(ContentValues row) {
        try {
            int result = 0;

            SQLiteDatabase db = getWritableDatabase();

            result = db.update(__tableName, row, __selection, null);


            db.close();

            // True only when at least one row matched the selection; any exception is printed and
            // reported as false.
            return result > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    public boolean insert(String content, String contentPreview, int chapter, int index) {
        try {
            ContentValues row = new ContentValues();
            row.put(__columns[BOOKMARK_TITLE], content);
            row.put(__columns[BOOKMARK_CONTENT], contentPreview);

            row.put(__columns[BOOKMARK_CHAPTER], chapter);
            row.put(__columns[BOOKMARK_INDEX], index);
            SQLiteDatabase db = getWritableDatabase();
            // SQLiteDatabase.insert returns -1 on failure, such as a duplicate title.
            long rowId = db.insert(__tableName, null, row);
            Log.i(null, "insertDB");
            db.close();
            return rowId > -1;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    public Cursor loadAll() {
        SQLiteDatabase db = getReadableDatabase();
        String orderBy = __columns[BOOKMARK_CHAPTER] + "," + __columns[BOOKMARK_INDEX];
        Cursor cursor = db.query(__tableName, __columns, null, null, null, null, orderBy);
        // An empty table gives null instead of an empty cursor, so callers must check for null.
        if (cursor.getCount() == 0) {
            cursor.close();
            db.close();
            return null;
        }
        db.close();
        return cursor;
    }

    public int getCount() {
        SQLiteDatabase db = getReadableDatabase();
        String orderBy = __columns[BOOKMARK_CHAPTER] + "," + __columns[BOOKMARK_INDEX];
        // Counts by fetching every row; the ordering has no effect on the count.
        Cursor cursor = db.query(__tableName, __columns, null, null, null, null, orderBy);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }


    public boolean delete(int chapter, int index) {
        try {

            String whereClause;
            whereClause = __columns[BOOKMARK_CHAPTER] + " = ? and ";
            whereClause += __columns[BOOKMARK_INDEX] + "=?";
            SQLiteDatabase db = getWritableDatabase();
            String[] args = {String.valueOf(chapter), String.valueOf(index)};
            long result = db.delete(__tableName, whereClause, args);
            db.close();
            // delete returns the number of rows removed, which is never negative, so this is true
            // even when no row matched; it is false only on an exception.
            return result > -1;
        } catch (Exception e) {
            return false;
        }


    }


}
