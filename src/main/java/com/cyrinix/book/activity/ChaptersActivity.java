/*
 * Flattens the book's chapter tree into m_rows, depth first; each chapter is itself the list of
 * its children, and these follow it only while it is expanded. Tapping a heading toggles it,
 * rebuilds every row and refreshes the list. Tapping a content chapter sets RESULT_OK with its id
 * and finishes.
 */
package com.cyrinix.book.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.cyrinix.book.R;
import com.cyrinix.book.SettingsManager;
import com.cyrinix.book.adapter.holder.ChapterViewHolder;
import com.cyrinix.book.resource.BookResource;
import com.cyrinix.book.resource.ChapterResource;

import java.util.ArrayList;
import java.util.List;

/**
 * The table of contents: the book's chapters, the children of an expanded heading right after it.
 * Choosing a content chapter returns its id as "chapter_id".
 */
public class ChaptersActivity extends Activity {
	/**
	 * The rows now visible, in display order; updateRows rebuilds them in full after every toggle.
	 */
	private final ArrayList<ChapterResource> m_rows = new ArrayList<>();
	private ChaptersAdapter m_adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chapters);

		ListView listView = findViewById(R.id.lv_chapters);
		// The background is set here so the list follows the night setting.
		listView.setBackgroundResource(SettingsManager.getInstance().isNight() ? R.color.back_night : R.color.back_day);
		// The rows must exist before the adapter is attached, since getCount reads m_rows.
		updateRows();
		m_adapter = new ChaptersAdapter();
		listView.setAdapter(m_adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ChapterResource chapter = m_rows.get(position);
				if (chapter.isContent()) {
					Intent data = new Intent();
					data.putExtra("chapter_id", chapter.m_id);
					setResult(RESULT_OK, data);
					finish();
				} else {
					// The expanded state is kept on the ChapterResource itself, so rebuilding the
					// rows picks it up.
					chapter.setExpanded(!chapter.isExpanded());
					updateRows();
					m_adapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void updateRows() {
		m_rows.clear();
		// BookResource is itself the list of top-level chapters.
		addRows(BookResource.getInstance());
	}

	/**
	 * Headings A (expanded, children A1 and A2) and B (collapsed, child B1) give the rows A, A1,
	 * A2, B.
	 */
	private void addRows(List<ChapterResource> chapters) {
		for (ChapterResource chapter : chapters) {
			m_rows.add(chapter);
			if (chapter.isExpanded())
				addRows(chapter);
		}
	}

	private class ChaptersAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return m_rows.size();
		}

		@Override
		public Object getItem(int position) {
			return m_rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_chapter, parent, false);
				// A holder is made once for each inflated row and kept in its tag, so a recycled
				// row reuses it.
				convertView.setTag(new ChapterViewHolder(convertView));
			}
			ChapterViewHolder holder = (ChapterViewHolder) convertView.getTag();
			// The last argument is true only for the final row, e.g. position 3 of 4 rows.
			holder.setContent(ChaptersActivity.this, position, m_rows.get(position), position == m_rows.size() - 1);
			return convertView;
		}
	}
}
