/*
 * Stores itself as a static instance in onCreate. init, called by the reader activity, stores that
 * activity and, while m_ready is false, starts a thread that loads BookResource, sets m_ready and
 * then posts a BookWidget refresh to the main thread. getBookWidget finds the widget through the
 * stored activity, so it returns null after clearActivity.
 */
package com.cyrinix.book;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.cyrinix.book.activity.ReadActivity;
import com.cyrinix.book.resource.BookResource;
import com.cyrinix.book.widget.BookWidget;

/**
 * Loads the book off the main thread at start and gives the reader's parts the current activity,
 * its BookWidget and the page's look.
 */
public class LibraryApplication extends Application {
	private static LibraryApplication m_instance;

	public ReadActivity mainActivity;

	/**
	 * volatile so the main thread sees the flag that the loader thread sets.
	 */
	private volatile boolean m_ready = false;
	private Bitmap m_sideEdgeBitmap;

	public static LibraryApplication getInstance() {
		return m_instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		m_instance = this;
	}

	public void init(ReadActivity activity) {
		mainActivity = activity;
		// Once the book is loaded, later calls only replace the activity.
		if (m_ready)
			return;
		new Thread() {
			@Override
			public void run() {
				// Getting the singleton is what loads the book; the flag is set only after that
				// returns.
				BookResource.getInstance();
				m_ready = true;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// The widget is looked up when the posted task runs, so a cleared activity
						// skips the update.
						BookWidget bookWidget = getBookWidget();
						if (bookWidget != null)
							bookWidget.update(false);
					}
				});
			}
		}.start();
	}

	public void clearActivity() {
		mainActivity = null;
	}

	public BookWidget getBookWidget() {
		if (mainActivity == null)
			return null;
		return mainActivity.findViewById(R.id.book_widget);
	}

	public boolean isReady() {
		return m_ready;
	}

	public int getPageBackColor() {
		return getResources().getColor(SettingsManager.getInstance().isNight() ? R.color.back_night : R.color.back_day);
	}

	public Bitmap getSideEdgeBitmap() {
		// Decoded on first use and then kept for the life of the application.
		if (m_sideEdgeBitmap == null)
			m_sideEdgeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.side_edge);
		return m_sideEdgeBitmap;
	}

	public int getSideEdgeWidth() {
		return getSideEdgeBitmap().getWidth();
	}

	/**
	 * A short message; callable from any thread.
	 */
	public void showMessage(final int resId) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(LibraryApplication.this, resId, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
