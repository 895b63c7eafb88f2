/*
 * Base reading screen that shows the book page widget (held by the application object) with two
 * bottom menus that slide up from below the activity's bottom edge. The current chapter and page
 * indices live in the SettingsManager singleton. Menu buttons, options-menu items and results from
 * the chapter and bookmark lists change those indices and then ask the widget to update. onResume
 * may hold a screen wake lock, refreshes the widget on a background thread while m_loading is set,
 * and starts a once-a-minute redraw timer; onPause releases the lock and cancels the timer.
 * Subclasses supply the layout and may override the no-ad and day/night hooks.
 */
package com.cyrinix.book.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cyrinix.book.LibraryApplication;
import com.cyrinix.book.R;
import com.cyrinix.book.SettingsManager;
import com.cyrinix.book.resource.BookResource;
import com.cyrinix.book.resource.ChapterResource;
import com.cyrinix.book.util.AppUtils;
import com.cyrinix.book.util.BookmarkAnalyzer;
import com.cyrinix.book.widget.BookWidget;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses supply the layout through getContentResId. ll_menu and ll_menu_more are optional.
 * When ll_menu is present, all seven of its buttons are looked up and wired with no null check. In
 * ll_menu_more, only the day/night button may be missing.
 */
public abstract class ReadActivity extends Activity {
	private final boolean REGISTER_FLAG = true;
	/**
	 * Created on the first acquireLock call and reused on later resumes, so one lock object is
	 * acquired and released for the life of the activity.
	 */
	PowerManager.WakeLock m_wakeLock;

	/**
	 * These request codes tell onActivityResult whether a result came from the chapter list or
	 * from the bookmark list.
	 */
	private static final int REQUEST_CODE_CHAPTER = 1;
	private static final int REQUEST_CODE_BOOKMARK = 2;

	/**
	 * Keeps the screen bright while the reader is in the foreground. ON_AFTER_RELEASE lets the
	 * screen stay on a little longer after release. Any exception from the power service is
	 * swallowed, so a failure only means the normal screen timeout applies.
	 */
	private void acquireLock() {
		try {
			if (m_wakeLock == null) {
				m_wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(
						PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "Scofield Study Bible");
			}

			// Wake locks are reference counted by default, so acquiring a lock that is already
			// held would need two releases; releaseLock releases only once.
			if (!m_wakeLock.isHeld())
				m_wakeLock.acquire();
		} catch (Exception e) {
		}
	}

	/**
	 * Asks BookResource for the content chapter after the current index. At the last chapter the
	 * call returns null and nothing changes. Otherwise, if the next resource has m_id 4, the
	 * chapter index becomes 4 and the page index becomes 0, so reading starts at the top of the
	 * new chapter. The settings are stored even when no widget exists.
	 */
	private void nextChapter() {
		SettingsManager settingsManager = SettingsManager.getInstance();
		int chapterIndex = settingsManager.getChapterIndex();
		BookResource bookResource = BookResource.getInstance();
		ChapterResource chapterResource = bookResource.getNextContentChapterResource(chapterIndex);
		if (chapterResource == null) {
			return;
		}

		settingsManager.setChapterIndex(chapterResource.m_id);
		settingsManager.setPageIndex(0);
		if (LibraryApplication.getInstance().getBookWidget() == null) {
			return;
		}
		LibraryApplication.getInstance()
				.getBookWidget()
				.update(false);
	}

	/**
	 * Mirror of nextChapter: at the first chapter the lookup returns null and the position stays
	 * the same.
	 */
	private void previousChapter() {
		SettingsManager settingsManager = SettingsManager.getInstance();
		int chapterIndex = settingsManager.getChapterIndex();
		BookResource bookResource = BookResource.getInstance();
		ChapterResource chapterResource = bookResource.getPrevContentChapterResource(chapterIndex);
		if (chapterResource == null) {
			return;
		}

		settingsManager.setChapterIndex(chapterResource.m_id);
		settingsManager.setPageIndex(0);
		if (LibraryApplication.getInstance().getBookWidget() == null) {
			return;
		}
		LibraryApplication.getInstance()
				.getBookWidget()
				.update(false);
	}

	/**
	 * Set only by the onResume worker thread and read on the UI thread by onOptionsItemSelected.
	 */
	protected volatile boolean m_loading;
	TextView tvPrevious;
	TextView tvCatalog;
	TextView tvNext;
	TextView tvBookmarkList;
	TextView tvBookmarkAdd;
	TextView tvMore;
	TextView tvNoAd;
	protected LinearLayout llMenu;

	/**
	 * The menu counts as open when its top sits more than half its height above the activity's
	 * bottom edge. Example: bottom 1000 and height 200 give open when y < 900. Parked at 1000, or
	 * at 950 mid-animation, it counts as closed; fully raised at 800 it counts as open.
	 */
	public boolean isMenuOpened() {
		return llMenu.getY() < llActivity.getBottom() - llMenu.getHeight() / 2;
	}

	/**
	 * Same half-height test as isMenuOpened, applied to the second menu.
	 */
	public boolean isMenuMoreOpened() {
		return llMenuMore.getY() < llActivity.getBottom() - llMenuMore.getHeight() / 2;
	}

	TextView tvDayNight;
	TextView tvConfig;
	TextView tvAbout;
	TextView tvPrivacyPolicy;
	protected LinearLayout llMenuMore;

	/**
	 * The cursor update, the clear and the refresh run in that order on the caller's thread.
	 * onResume calls this from a background thread, so they hold the lock the widget draws under.
	 */
	private void refreshMatter() {
		BookWidget bookWidget = LibraryApplication.getInstance().getBookWidget();
		if (bookWidget == null) {
			return;
		}
		synchronized (BookWidget.class) {
			bookWidget.updateCursor();
			bookWidget.clear();
			bookWidget.refresh();
		}
	}

	/**
	 * Does nothing if the lock was never created or is not held, so onPause can call it whether or
	 * not the stay-screen setting is on.
	 */
	private void releaseLock() {
		if (m_wakeLock != null && m_wakeLock.isHeld())
			m_wakeLock.release();
	}

	@Override
	public int getRequestedOrientation() {
		return super.getRequestedOrientation();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results that carry data move the reading position; a cancelled picker goes
		// straight to the superclass.
		if (resultCode == RESULT_OK && data != null) {
			SettingsManager settingsManager = SettingsManager.getInstance();
			switch (requestCode) {
				case REQUEST_CODE_CHAPTER:
					int chapterId = data.getIntExtra("chapter_id", -1);
					// Picking the chapter already open keeps the current page instead of jumping
					// back to page 0.
					if (chapterId != settingsManager.getChapterIndex()) {
						settingsManager.setChapterIndex(chapterId);
						settingsManager.setPageIndex(0);

						if (LibraryApplication.getInstance().getBookWidget() != null) {
							LibraryApplication.getInstance().getBookWidget().update(false);
						}
					}
					break;
				case REQUEST_CODE_BOOKMARK:
					// The bookmark's chapter and page are always applied, so a bookmark in the
					// current chapter still moves the reader to its page.
					int bookmarkChapterId = data.getIntExtra("chapter_id", -1);
					int bookmarkPageIndex = data.getIntExtra("page_index", -1);
					settingsManager.setChapterIndex(bookmarkChapterId);
					settingsManager.setPageIndex(bookmarkPageIndex);

					if (LibraryApplication.getInstance().getBookWidget() != null) {
						LibraryApplication.getInstance().getBookWidget().update(false);
					}
					break;
				default:
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so these steps come before the
		// layout is inflated.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		customStatusBar();

		LibraryApplication libraryApplication = LibraryApplication.getInstance();
		libraryApplication.init(this);

		setContentView(getContentResId());

		llMenu = findViewById(R.id.ll_menu);
		if (llMenu != null) {
			// Park the menu just below the bottom edge once it has been laid out
			llMenu.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
					// The listener removes itself, so the menu is parked only after the first
					// layout. Later layouts do not snap an open menu shut. The menu becomes
					// visible only once it sits off screen.
					view.removeOnLayoutChangeListener(this);
					llMenu.setY(llActivity.getBottom());
					llMenu.setVisibility(View.VISIBLE);
				}
			});

			tvPrevious = llMenu.findViewById(R.id.tv_previous);
			tvPrevious.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Each button slides the menu away before acting, so a newly opened screen or
					// dialog is not covered by a half-open menu.
					closeMenu();
					previousChapter();
				}
			});
			tvCatalog = llMenu.findViewById(R.id.tv_catalog);
			tvCatalog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					closeMenu();
					Intent intent = new Intent(ReadActivity.this, ChaptersActivity.class);
					ReadActivity.this.startActivityForResult(intent, REQUEST_CODE_CHAPTER);
				}
			});



			tvNext = llMenu.findViewById(R.id.tv_next);
			tvNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					closeMenu();
					nextChapter();
				}
			});



			tvBookmarkList = llMenu.findViewById(R.id.tv_bookmark_list);
			tvBookmarkList.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					closeMenu();
					Intent intent = new Intent(ReadActivity.this, BookmarksActivity.class);
					startActivityForResult(intent, REQUEST_CODE_BOOKMARK);
				}
			});


			tvBookmarkAdd = llMenu.findViewById(R.id.tv_bookmark_add);
			tvBookmarkAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					closeMenu();
					addBookmark();
				}
			});


			tvMore = llMenu.findViewById(R.id.tv_more);
			tvMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					closeMenu();
					openMenuMore();
				}
			});


			tvNoAd = llMenu.findViewById(R.id.tv_no_ad);
			tvNoAd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					closeMenu();
					onNoAdClick();
				}
			});

			// Needs tvNoAd, so it runs only after that view has been found.
			updateNoAdButton();
		}

		llMenuMore = findViewById(R.id.ll_menu_more);
		if (llMenuMore != null) {
			llMenuMore.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
					view.removeOnLayoutChangeListener(this);
					llMenuMore.setY(llActivity.getBottom());
					llMenuMore.setVisibility(View.VISIBLE);
				}
			});

			tvDayNight = llMenuMore.findViewById(R.id.tv_day_night);
			// The day/night button is the only optional view in this menu.
			if (tvDayNight != null) {
				tvDayNight.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						closeMenuMore();
						switchDayNight();
					}
				});
			}



			tvConfig = llMenuMore.findViewById(R.id.tv_config);
			tvConfig.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					closeMenuMore();
					Intent intent = new Intent(ReadActivity.this, ConfigActivity.class);
					startActivity(intent);
				}
			});


			tvAbout = llMenuMore.findViewById(R.id.tv_about);
			tvAbout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					closeMenuMore();
					Intent intent = new Intent(ReadActivity.this, BookInfoActivity.class);
					startActivity(intent);
				}
			});


			tvPrivacyPolicy = llMenuMore.findViewById(R.id.tv_privacy_policy);
			tvPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					closeMenuMore();
					AppUtils.openPrivatePolicyLink(ReadActivity.this);
				}
			});

		}
	}

	protected LinearLayout llActivity;

	protected abstract int getContentResId();

	/**
	 * Dereferences tvNoAd, so subclasses should call it only when the layout has ll_menu.
	 */
	protected void updateNoAdButton() {
		SettingsManager settingsManager = SettingsManager.getInstance();
		tvNoAd.setVisibility(settingsManager.isShowAdvertisingMenu() ? View.VISIBLE: View.GONE);
	}

	/**
	 * Hook for subclasses; the default does nothing after the menu closes.
	 */
	protected void onNoAdClick() {
	}

	/**
	 * Runs only on API 21 and later, where bar colours can be set. It picks the dark or light
	 * colour from the night setting and applies it to both the status bar and the navigation bar.
	 * switchDayNight calls it again so the bars follow the theme.
	 */
	public void customStatusBar() {
		if (Build.VERSION.SDK_INT < 21) {
			return;
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		SettingsManager settingsManager = SettingsManager.getInstance();
		int color;
		if (settingsManager.isNight()) {
			color = R.color.navigation_bar_dark;
		} else {
			color = R.color.navigation_bar_light;
		}
		getWindow().setStatusBarColor(ContextCompat.getColor(this, color));
		getWindow().setNavigationBarColor(ContextCompat.getColor(this, color));
	}


	@Override
	public void onBackPressed() {
		try {
			// If ll_menu is absent, the null llMenu makes this check throw. The exception is
			// logged and the default back behaviour runs.
			if (isMenuOpened() || isMenuMoreOpened()) {
				onMenu();
				return;
			}
		} catch (Exception e) {
			Log.e(e.getMessage(), e.getMessage(), e);
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Tells the application this activity is going away before the superclass tears it down.
		LibraryApplication.getInstance().clearActivity();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_read, menu);

		if (REGISTER_FLAG) {
			getResources().getColor(R.color.fore_night);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Called from openMenu, so button states are fresh each time the menu appears. Previous and
	 * Next are disabled when no neighbouring content chapter exists. Add bookmark is disabled when
	 * the current chapter and page already have a bookmark.
	 */
	private void updateMenu() {
		if (llMenu == null) {
			return;
		}
		SettingsManager settingsManager = SettingsManager.getInstance();
		int chapterId = settingsManager.getChapterIndex();
		int pageIndex = settingsManager.getPageIndex();
		BookResource bookResource = BookResource.getInstance();
		tvPrevious.setEnabled(bookResource.getPrevContentChapterResource(chapterId) != null);
		tvNext.setEnabled(bookResource.getNextContentChapterResource(chapterId) != null);

		tvBookmarkAdd.setEnabled(!BookmarkAnalyzer.getInstance(this).isBookmark(chapterId, pageIndex));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Actions are ignored while the background refresh started in onResume is still running.
		if (m_loading) {
			return false;
		}
		if (item.getItemId() == R.id.menu_previous) {
			previousChapter();
		} else if (item.getItemId() == R.id.menu_catalog) {
			Intent intent = new Intent(this, ChaptersActivity.class);
			startActivityForResult(intent, REQUEST_CODE_CHAPTER);
		} else if (item.getItemId() == R.id.menu_next) {
			nextChapter();
		} else if (item.getItemId() == R.id.menu_bookmark_list) {
			Intent intent = new Intent(this, BookmarksActivity.class);
			startActivityForResult(intent, REQUEST_CODE_BOOKMARK);
			return false;
		} else if (item.getItemId() == R.id.menu_bookmark_add) {
			addBookmark();
			return false;
		} else if (item.getItemId() == R.id.menu_day_night) {
			switchDayNight();
		} else if (item.getItemId() == R.id.menu_config) {
			Intent intent = new Intent(this, ConfigActivity.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.menu_about) {
			Intent intent = new Intent(this, BookInfoActivity.class);
			startActivity(intent);
		} else {
			return false;
		}
		return true;
	}

	// Redraws the book page once a minute while the activity is in the foreground
	private Timer m_clockTimer = null;

	@Override
	protected void onPause() {
		releaseLock();
		if (m_clockTimer != null) {
			// A cancelled Timer cannot take new tasks, so the field is cleared and onResume builds
			// a fresh one.
			m_clockTimer.cancel();
			m_clockTimer = null;
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(null, "on resume");
		SettingsManager settingsManager = SettingsManager.getInstance();
		// The wake lock is taken only when the stay-screen setting is on; onPause always releases
		// it.
		if (settingsManager.isStayScreen()) {
			acquireLock();
		}

		// refreshMatter runs on a background thread, and m_loading is set around it, so
		// options-menu actions are ignored while it runs. The flag is volatile, so the UI thread
		// sees the current value.
		Thread thread = new Thread() {
			@Override
			public void run() {
				m_loading = true;
				refreshMatter();
				m_loading = false;
			}
		};
		thread.start();
		// Posting onto the widget's queue runs onShow on the UI thread after work already queued
		// for the widget.
		if (LibraryApplication.getInstance().getBookWidget() != null) {
			LibraryApplication.getInstance().getBookWidget().post(new Runnable() {
				@Override
				public void run() {
					onShow();
				}
			});
		}

		// The first tick comes after 500 ms and then one every 60 000 ms. Timer tasks run on the
		// timer's own thread, so the redraw is sent to the UI thread. The widget is looked up on
		// each tick because it may be gone by then.
		m_clockTimer = new Timer();
		m_clockTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (LibraryApplication.getInstance().getBookWidget() == null) {
							return;
						}
						LibraryApplication.getInstance().getBookWidget().redraw();
					}
				});
			}
		}, 500, 1000 * 60);
	}

	/**
	 * Opens the main menu when neither menu is open; otherwise it closes whichever menus are open.
	 * A press while either menu is open only closes and never opens.
	 */
	public void onMenu() {

		if (!(isMenuOpened() || isMenuMoreOpened())) {
			openMenu();
		} else {
			if (isMenuOpened()) {
				closeMenu();
			}
			if (isMenuMoreOpened()) {
				closeMenuMore();
			}
		}
	}

	/**
	 * Updates the button states first, then slides the menu up over 500 ms until its bottom meets
	 * the activity's bottom. Example: bottom 1000 and height 200 give a target y of 800.
	 */
	protected void openMenu() {
		updateMenu();
		int duration = 500;
		ViewPropertyAnimator viewPropertyAnimator = llMenu.animate()
				.setDuration(duration);
		viewPropertyAnimator.y(llActivity.getBottom() - llMenu.getHeight());
		viewPropertyAnimator.start();
	}

	/**
	 * Slides the menu back so its top rests on the activity's bottom edge, just out of view and
	 * past the isMenuOpened threshold.
	 */
	protected void closeMenu() {
		int duration = 500;
		ViewPropertyAnimator viewPropertyAnimator = llMenu.animate()
				.setDuration(duration);
		viewPropertyAnimator.y(llActivity.getBottom());
		viewPropertyAnimator.start();
	}

	/**
	 * Same animation as openMenu for the second menu, but it does not refresh any button states.
	 */
	protected void openMenuMore() {
		int duration = 500;
		ViewPropertyAnimator viewPropertyAnimator = llMenuMore.animate()
				.setDuration(duration);
		viewPropertyAnimator.y(llActivity.getBottom() - llMenuMore.getHeight());
		viewPropertyAnimator.start();
	}

	protected void closeMenuMore() {
		int duration = 500;
		ViewPropertyAnimator viewPropertyAnimator = llMenuMore.animate()
				.setDuration(duration);
		viewPropertyAnimator.y(llActivity.getBottom());
		viewPropertyAnimator.start();
	}

	private void onShow() {
	}

	/**
	 * Asks for a bookmark name in a dialog and saves the bookmark when OK is tapped.
	 */
	public void addBookmark() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final EditText editText = new EditText(this);
		final SettingsManager settingsManager = SettingsManager.getInstance();
		builder.setTitle(R.string.dialog_bookmark_add);

		builder.setView(editText);
		builder.setPositiveButton(R.string.button_ok,
				new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = editText.getText().toString().trim();
						// The position is read when OK is tapped, not when the dialog opened.
						final int chapterIndex = settingsManager.getChapterIndex();
						final int pageIndex = settingsManager.getPageIndex();
						BookmarkAnalyzer bookmarkAnalyzer = BookmarkAnalyzer.getInstance(ReadActivity.this);
						bookmarkAnalyzer.addBookmark(name, chapterIndex, pageIndex);
						dialog.dismiss();

					}
				});
		builder.setNegativeButton(R.string.button_cancel,
				new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog alertDialog = builder.show();
		final Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		// AlertDialog buttons exist only after the dialog is shown, so OK is looked up and
		// disabled after show(). The watcher below then enables it.
		button.setEnabled(false);
		// Only allow saving once a non-blank name has been entered
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				String name = editable.toString().trim();
				button.setEnabled(!name.isEmpty());
			}
		});
	}



	/**
	 * Hook for subclasses to restyle their own views after a theme switch; the default does
	 * nothing.
	 */
	protected void refreshDayNight() {

	}

	/**
	 * Flips the night setting, then redraws the page, runs the subclass hook and recolours the
	 * system bars. The bars are recoloured last so customStatusBar reads the new setting.
	 */
	private void switchDayNight() {
		SettingsManager settingsManager = SettingsManager.getInstance();
		settingsManager.setNight(!settingsManager.isNight());
		BookWidget bookWidget = LibraryApplication.getInstance().getBookWidget();
		if (bookWidget != null) {
			bookWidget.refresh();
		}
		refreshDayNight();
		customStatusBar();
	}

	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		super.setRequestedOrientation(requestedOrientation);
	}
}
