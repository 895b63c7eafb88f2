/*
 * Shows R.layout.activity_book_info in a window without a title.
 */
package com.cyrinix.book.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.cyrinix.book.R;

/**
 * About: the book's title and a short description.
 */
public class BookInfoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_book_info);
	}
}
