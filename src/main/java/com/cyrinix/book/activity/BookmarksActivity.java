/*
 * Lists the bookmarks from BookmarkAnalyzer. The adapter reads getBookmarks() on every call
 * instead of keeping a copy, so notifyDataSetChanged after a delete is enough to refresh the list.
 * A tap sets RESULT_OK with the bookmark's chapter id and page index and finishes the activity; a
 * long press deletes the bookmark only after an OK in a dialog.
 */
package com.cyrinix.book.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrinix.book.R;
import com.cyrinix.book.resource.BookResource;
import com.cyrinix.book.util.BookmarkAnalyzer;

/**
 * The bookmarks: choosing one returns its "chapter_id" and "page_index"; a long press deletes one
 * once confirmed.
 */
public class BookmarksActivity extends Activity {
	private BookmarkAnalyzer m_bookmarkAnalyzer;
	private BookmarksAdapter m_adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bookmarks);

		m_bookmarkAnalyzer = BookmarkAnalyzer.getInstance(this);
		ListView listView = findViewById(R.id.lv_bookmarks);
		m_adapter = new BookmarksAdapter();
		listView.setAdapter(m_adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes getBookmarks() directly, which matches the rows because
				// the adapter reads the same list.
				BookmarkAnalyzer.BookmarkInfo info = m_bookmarkAnalyzer.getBookmarks().get(position);
				Intent data = new Intent();
				data.putExtra("chapter_id", info.getChapterId());
				data.putExtra("page_index", info.getPageIndex());
				setResult(RESULT_OK, data);
				finish();
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				confirmDelete(m_bookmarkAnalyzer.getBookmarks().get(position));
				// Returning true consumes the long press, so no tap is reported after it.
				return true;
			}
		});
	}

	private void confirmDelete(final BookmarkAnalyzer.BookmarkInfo info) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The bookmark's text fills the placeholder in the message.
		builder.setMessage(getString(R.string.dialog_bookmark_delete, info.getText()));
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deletes by chapter id and page index rather than by row; the refresh then
				// rereads the shorter list.
				m_bookmarkAnalyzer.deleteBookmark(info.getChapterId(), info.getPageIndex());
				m_adapter.notifyDataSetChanged();
			}
		});
		// Cancel has no listener and only closes the dialog.
		builder.setNegativeButton(R.string.button_cancel, null);
		builder.show();
	}

	private class BookmarksAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return m_bookmarkAnalyzer.getBookmarks().size();
		}

		@Override
		public Object getItem(int position) {
			return m_bookmarkAnalyzer.getBookmarks().get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, so ids shift after a delete.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is; only a new row is inflated.
			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.item_bookmark, parent, false);
			BookmarkAnalyzer.BookmarkInfo info = m_bookmarkAnalyzer.getBookmarks().get(position);
			// The chapter title comes from BookResource for every row that is drawn.
			String chapterTitle = BookResource.getInstance().getChapterResource(info.getChapterId()).m_title;
			((TextView) convertView.findViewById(R.id.tv_name)).setText(info.getText());
			// Pages are counted from 1 for the reader.
			((TextView) convertView.findViewById(R.id.tv_position)).setText(
					getString(R.string.bookmark_position, chapterTitle, info.getPageIndex() + 1));
			return convertView;
		}
	}
}
