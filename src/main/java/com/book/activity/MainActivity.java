package com.book.activity;

import android.os.Bundle;

import com.book.R;
import com.cyrinix.book.widget.BookWidget;

/**
 * The launcher: the reader with its ads, on the layout that holds the page and both menus.
 */
public class MainActivity extends AdsActivity {
    /**
     * The layout set by getContentResId must hold both ll_activity and a BookWidget as
     * book_widget. Otherwise the lookups or the cast below fail.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        llActivity = findViewById(R.id.ll_activity);
        ((BookWidget) findViewById(R.id.book_widget)).setBookWidgetAdListener(getBookWidgetAdListener());
        checkRequestLocationInEeaOrUnknown();
    }

    @Override
    protected int getContentResId() {
        return R.layout.activity_main;
    }
}
