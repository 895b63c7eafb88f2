/*
 * Renders book pages into cached bitmaps and animates page turns over them. onSizeChanged sizes
 * the page area through recalculate and initPageDrawer, and onDraw then paints one of three
 * things: the current page bitmap beside a side edge, a loading cover, or the flip animation. A
 * touch down in the left or right half prepares the next page and its mirrored back. Moves drag
 * the flip, and releasing starts a thread that finishes the turn in ten steps, commits the page
 * and resets state through endFlip. onDraw, that commit and endFlip all lock on the class object,
 * so page state and bitmaps change together between the UI thread and the flip thread.
 */
package com.cyrinix.book.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.cyrinix.book.LibraryApplication;
import com.cyrinix.book.R;
import com.cyrinix.book.SettingsManager;
import com.cyrinix.book.ad.BookWidgetAdListener;
import com.cyrinix.book.listener.EndLoadingObservable;
import com.cyrinix.book.math.FlipMath;
import com.cyrinix.book.math.Point;
import com.cyrinix.book.text.Chapter;
import com.cyrinix.book.text.TextCursor;
import com.cyrinix.book.util.DrawState;
import com.cyrinix.book.util.DrawUtil;
import com.cyrinix.book.util.GestureListener;
import com.cyrinix.book.util.PageDrawer;
import com.cyrinix.book.util.PaintContext;

public class BookWidget extends RelativeLayout implements GestureListener.IGestureListener {
	/**
	 * Number of interpolation steps in autoFlip; each step sleeps 50 ms, so a release finishes the
	 * turn in about half a second.
	 */
	private static final int AUTO_FLIP_STEP_COUNT = 10;
	private BookWidgetAdListener bookWidgetAdListener;
	/**
	 * Static draws the cached page, Flip follows the finger, and AutoFlip means the background
	 * thread owns the flip point and touch flipping is ignored.
	 */
	private DrawState m_drawState = DrawState.Static;
	private Rect m_rect;
	private Rect m_rectAd;
	/**
	 * Bitmaps are reused while their size matches the page width and height; nulling a field makes
	 * the next draw rebuild it.
	 */
	private Bitmap m_bitmapCurrent = null;
	private Bitmap m_bitmapNext = null;
	private Bitmap m_bitmapFlipBack = null;
	private FlipMath.FlippingPage m_flippingPage = FlipMath.FlippingPage.None;
	private FlipMath m_flipMath;
	private PageDrawer m_pageDrawer;
	private TextCursor m_currentCursor;
	private Paint m_paint = new Paint();
	GestureListener m_gestureListener;
	/**
	 * Direction of the turn in progress, -1 for the previous page and 1 for the next; the
	 * auto-flip thread reads it when committing.
	 */
	private	int	m_pageStep;

	public PageDrawer getPageDrawer() {
		return m_pageDrawer;
	}

	@Override
	public boolean onSingleTap() {
		// Taps open the menu only when no flip is running; returning true reports the tap as
		// consumed.
		if (m_drawState == DrawState.Static) {
			if (LibraryApplication.getInstance().mainActivity != null) {
				LibraryApplication.getInstance().mainActivity.onMenu();
				return true;
			}
		}
		return false;
	}

	@Override
	public void onLongPress() {
		if (m_drawState != DrawState.Static)
			return;

		if (LibraryApplication.getInstance().mainActivity == null)
			return;

		LibraryApplication.getInstance().mainActivity.onMenu();
	}

	/**
	 * The width depends on the reading position, so a page turn can change it and force a new
	 * bitmap.
	 */
	private void drawCurrentBitmap() {
		int currentPageWidth = getCurrentPageWidth();

		if (m_bitmapCurrent == null ||
				m_bitmapCurrent.getWidth() != currentPageWidth ||
				m_bitmapCurrent.getHeight() != m_pageDrawer.m_rectPage.height()) {
			m_bitmapCurrent = Bitmap.createBitmap(currentPageWidth, m_pageDrawer.m_rectPage.height(), Bitmap.Config.RGB_565);
		}

		if (m_pageDrawer.hasText()) {
			// A pending cursor is used once and then cleared, so later redraws fall back to the
			// page index stored in settings.
			if (m_currentCursor == null) {
				int pageIndex = SettingsManager.getInstance().getPageIndex();
				m_pageDrawer.drawPageByIndex(m_bitmapCurrent, pageIndex);
			} else {
				m_pageDrawer.drawPageByCursor(m_bitmapCurrent, m_currentCursor);
				m_currentCursor = null;
			}
		}
	}

	private void drawFlipBackBitmap() {
		Bitmap originBitmap;

		// The back face is made from whichever page is being turned over.
		if (m_flippingPage == FlipMath.FlippingPage.Current)
			originBitmap = m_bitmapCurrent;
		else
			originBitmap = m_bitmapNext;

		if (originBitmap == null)
			return;

		if (m_bitmapFlipBack == null ||
			m_bitmapFlipBack.getWidth() != originBitmap.getWidth() ||
			m_bitmapFlipBack.getHeight() != originBitmap.getHeight())
		{
			m_bitmapFlipBack = Bitmap.createBitmap(
					originBitmap.getWidth(),
					originBitmap.getHeight(),
					Bitmap.Config.RGB_565);
		}

		ColorMatrix m = new ColorMatrix();
		// Scales RGB by 0.55, adds 80 and cuts alpha to 0.2, giving a faded copy that blends over
		// the page background: black becomes 80 and white about 220.
		m.set(new float[] {
			0.55f,	0,		0,		0,		80.0f,
			0,		0.55f,	0,		0,		80.0f,
			0,		0,		0.55f,	0,		80.0f,
			0,		0,		0,		0.2f,	0f
		});
		ColorMatrixColorFilter cmcf = new ColorMatrixColorFilter(m);

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColorFilter(cmcf);

		Matrix matrix = new Matrix();
		matrix.reset();
		// The scale -1 mirrors around x = 0, and the translate by the width moves the image back
		// into the bitmap's 0..width range.
		matrix.setScale(-1, 1);	//	Horizontal mirror
		matrix.postTranslate(originBitmap.getWidth(), 0);

		Canvas canvas = new Canvas(m_bitmapFlipBack);
		// The background is filled first because the filtered page is drawn at low alpha on top of
		// it.
		canvas.drawColor(LibraryApplication.getInstance().getPageBackColor());

		canvas.drawBitmap(originBitmap, matrix, paint);
	}

	private void drawNextBitmap(int step) {
		int nextPageWidth = getNextPageWidth(step);
		if (m_bitmapNext == null ||
				m_bitmapNext.getWidth() != nextPageWidth ||
				m_bitmapNext.getHeight() != m_pageDrawer.m_rectPage.height()) {
			m_bitmapNext = Bitmap.createBitmap(nextPageWidth, m_pageDrawer.m_rectPage.height(), Bitmap.Config.RGB_565);
		}
		m_pageDrawer.drawPageNext(m_bitmapNext, step);
	}

	private void drawLoading(Context context, Canvas canvas) {
		// Loading text is 30 sp converted to pixels, in white on a cleared canvas over the cover.
		int textSize = DrawUtil.getPixels(TypedValue.COMPLEX_UNIT_SP, 30);
		PaintContext pg = new PaintContext(canvas, m_rect, m_rect, textSize, Color.WHITE, 2);

		pg.clear();

		drawCover(context, pg);

		DrawUtil.drawLoadingText(pg, m_rect.width(), m_rect.height());
	}

	private void drawCover(Context context, PaintContext pg) {
		Bitmap bitmap = null;
		Bitmap bitmap2 = null;
		try {
			Resources resources = context.getResources();
			// The cover resource is stretched to the whole view; with padding 0 the source and
			// destination rects are the same.
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.cover);
			Rect srcRect = new Rect(0, 0, m_rect.width(), m_rect.height());
			int padding = 0;
			int w = srcRect.width() + padding;
			int h = srcRect.height() + padding;
			bitmap2 = Bitmap.createScaledBitmap(bitmap, w, h, false);
			Rect src = new Rect(0, 0, w, h);
			Rect dest = new Rect(padding, padding, w + padding, h + padding);
			pg.drawBitmap(bitmap2, src, dest);
		} catch (Exception e) {
			Log.e(e.getMessage(), e.getMessage(), e);
		}
	}

	private void drawStatic(Canvas canvas) {
		// Drawn lazily, because moveToPage, redraw and refresh only null the bitmap.
		if (m_bitmapCurrent == null)
			drawCurrentBitmap();
		try {
			drawSideEdge(canvas);
			// With the edge on the left the page starts after it, or the page would cover it.
			int left = (boolean) SettingsManager.getInstance().get(SettingsManager.BOOK_EDGE_RIGHT) ? 0 : getCurrentSideEdgeWidth();
			canvas.drawBitmap(m_bitmapCurrent, left, 0, m_paint);
		} catch (Exception e) {
			Log.e(e.getMessage(), e.getMessage(), e);
		}
	}

	private void drawFlipping(Canvas canvas) {
		drawSideEdge(canvas);
		// The turned page goes first, its mirrored back second and the revealed page third; for a
		// backward turn the roles of current and next swap.
		if (m_flippingPage == FlipMath.FlippingPage.Current)
			m_flipMath.draw(getContext(), canvas, m_paint, m_bitmapCurrent, m_bitmapFlipBack, m_bitmapNext);
		else //  m_flippingPage == FlipMath.FlippingPage.Next
			m_flipMath.draw(getContext(), canvas, m_paint, m_bitmapNext, m_bitmapFlipBack, m_bitmapCurrent);
	}

	private void drawSideEdge(Canvas canvas) {
		Paint paint = new Paint();
		int width = getCurrentSideEdgeWidth();
		int currentSideEdgeStepCount = getCurrentSideEdgeStepCount();
		Bitmap sideEdgeBitmap = LibraryApplication.getInstance().getSideEdgeBitmap();

		Rect srcRect = null;
		Rect destRect = null;
		if (sideEdgeBitmap != null) {
			// The edge bitmap is split into four equal strips, one per step count.
			float step = (float)sideEdgeBitmap.getWidth() / 4;

			if ((boolean) SettingsManager.getInstance().get(SettingsManager.BOOK_EDGE_RIGHT)) {
				// On the right the strip starts at the bitmap's left, and on the left it ends at
				// the bitmap's right. With 3 of 4 steps and a 200 px bitmap, the right edge uses
				// source 0..150 and the left edge uses 50..200.
				srcRect = new Rect(0, 0, (int) (currentSideEdgeStepCount * step), sideEdgeBitmap.getHeight());
				destRect = new Rect(m_rect.right - width, 0, m_rect.right, m_rect.bottom);
			} else {
 				srcRect = new Rect((int) ((4 - currentSideEdgeStepCount) * step), 0, sideEdgeBitmap.getWidth(), sideEdgeBitmap.getHeight());
				destRect = new Rect(0, 0, width, m_rect.bottom);
			}
			canvas.drawBitmap(sideEdgeBitmap, srcRect, destRect, paint);
		}
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.widget_text_page, this);
		// RelativeLayout skips onDraw unless this is cleared, and all page painting happens there.
		setWillNotDraw(false);

		m_pageDrawer = new PageDrawer(this);

		m_paint.setLinearText(false);
		m_paint.setAntiAlias(true);
		m_paint.setSubpixelText(false);

		//  Gesture detection
		m_gestureListener = new GestureListener(context, this);
	}

	public BookWidget(Context context) {
		super(context);
		init(context);
	}

	public BookWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BookWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Checked by the auto-flip thread before each step and before committing; autoFlip resets it
	 * to false.
	 */
	private boolean m_autoFlipStop;

	public void autoFlip() {
		m_drawState = DrawState.AutoFlip;
		m_autoFlipStop = false;

		Thread thread = new Thread() {
			@Override
			public void run() {
				// A null flip point skips the animation, but endFlip still runs and returns the
				// widget to Static.
				Point point = m_flipMath.getFlipPoint();
				Point end = m_flipMath.getFlipEndPoint();
				if (point != null) {
					float startX = point.getX();
					float startY = point.getY();

					// Per-step offset toward the end point. For example, going from x = 300 to x =
					// -100 gives dX = -40, and step 10 lands exactly on the end.
					double dX = (end.getX() - point.getX()) / AUTO_FLIP_STEP_COUNT;
					double dY = (end.getY() - point.getY()) / AUTO_FLIP_STEP_COUNT;

					try {
						for (int step = 1; step <= AUTO_FLIP_STEP_COUNT; step++) {
							if (m_autoFlipStop)
								break;

							Thread.sleep(50);
							m_flipMath.setFlipPoint((float) (startX + dX * step), (float) (startY + dY * step));
							// The thread cannot draw, so it posts an invalidate for each step.
							postInvalidate();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (!m_autoFlipStop) {
						// The page moves only if FlipMath reports the turn as completed; otherwise
						// the flip falls back and the current page stays.
						if (m_flipMath.isFlip()) {
							//	moving finished; under the lock onDraw holds, so a draw sees the
							// page and its bitmap changed together
							synchronized (BookWidget.class) {
								m_pageDrawer.moveToNextPage(m_pageStep);
								// The prepared next bitmap becomes the current page, so no redraw
								// is needed after the turn.
								m_bitmapCurrent = m_bitmapNext;
							}
						}
						postInvalidate();
					}
				}

				endFlip();
			}
		};
		thread.start();
	}

	public void clear() {
		m_pageDrawer.clear();
	}

	public boolean hasText() {
		return m_pageDrawer.hasText();
	}

	private void recalculate(int width, int height) {
		m_rect = new Rect(0, 0, width, height);

		initPageDrawer();

		// FlipMath is recreated at each size change, so its geometry always matches the view.
		m_flipMath = FlipMath.create(getContext(), 0, 0, m_rect.width(), m_rect.height());
	}
	
	private void initPageDrawer() {
		// Before the first onSizeChanged there is no view rect, so area setup is deferred.
		if (m_rect == null)
			return;

		// The outer area always leaves room for the full side edge, and the inner area removes
		// padding and the footer height from the bottom.
		Rect rectOuter = new Rect(0, 0, m_rect.width() - getSideEdgeWidthFull(), m_rect.height());
		int bottom = rectOuter.bottom - m_pageDrawer.getFooterHeight();
		int paddingTop = getPaddingTop();
		int paddingRight = getPaddingRight();
		Rect rectInner = new Rect(
				rectOuter.left + getPaddingLeft(),
				rectOuter.top + paddingTop,
				rectOuter.right - paddingRight,
				bottom);

		if (m_pageDrawer == null) {
			return;
		}

		m_pageDrawer.setArea(rectOuter, rectInner);
	}

	public void moveToPage(int pageIndex) {
		SettingsManager.getInstance().setPageIndex(pageIndex);

		// Any flip in progress is dropped and both page bitmaps are discarded, so the next draw
		// renders the new page.
		m_drawState = DrawState.Static;
		m_flippingPage = FlipMath.FlippingPage.None;
		m_bitmapCurrent = null;
		m_bitmapNext = null;

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInEditMode()) {
			return;
		}

		// The same lock the auto-flip thread holds while committing, so a frame never shows a
		// moved page with a stale bitmap.
		synchronized (BookWidget.class) {
			m_pageDrawer.fillPages(canvas);

			// Runs once, on the first draw after setUpdateByAd(true): it loads the chapter if
			// needed, refills the pages and maps the saved line position to a page.
			if (firstLoading && updateByAd) {
				if (getPageDrawer().getChapterCache().getCurrentChapter() == null) {
					m_pageDrawer.updateChapter();
				}

				m_pageDrawer.fillPages(canvas);
				updateByLoadingAd();
				firstLoading = false;
			}
			if (m_drawState == DrawState.Static) {
				if (isReady()) {
					EndLoadingObservable.getInstance().onEndLoading();
					drawStatic(canvas);
				} else
					drawLoading(getContext(), canvas);
			} else {
				drawFlipping(canvas);
			}
		}
	}

	/**
	 * Cleared after the first draw that handles the ad-driven position update.
	 */
	private boolean firstLoading = true;
	private boolean updateByAd = false;

	private void updateByLoadingAd() {
		int previousIndex = SettingsManager.getInstance().getLastPageLineIndex();
		try {
			Chapter currentChapter = getPageDrawer().getChapterCache().getCurrentChapter();
			int newPageIndex = 0;
			int count = 0;
			// Accumulates line counts page by page and stops at the first page that passes the
			// saved line index. For pages of 30 lines and index 45, page 0 reaches 30 and page 1
			// reaches 60, so page 1 is chosen.
			for (int i = 0; i < currentChapter.getPageCount(); i++) {
				count += currentChapter.getPageText(i).getLineCount();
				if (count > previousIndex) {
					newPageIndex = i;
					break;
				}
			}
			// A result of 0 leaves the stored page index unchanged; a missing chapter throws and
			// is only logged.
			if (newPageIndex > 0) {
				SettingsManager.getInstance().setPageIndex(newPageIndex);
			}
		} catch (Exception e) {
			Log.e(e.getMessage(), e.getMessage(), e);
		}
	}

	public void setUpdateByAd(boolean updateByAd) {
		this.updateByAd = updateByAd;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (!isInEditMode()) {
			Log.i("TextPageWidget", "onSizeChanged : " + w + "x" + h);

			// The area must be set before the cursor is captured and the pages cleared, because
			// refresh then redraws with the new size.
			recalculate(w, h);
			updateCursor();
			clear();
			refresh();
		}

		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void updateCursor() {
		Chapter chapter = m_pageDrawer.getChapterCache().getCurrentChapter();
		TextCursor cursor = chapter != null ? chapter.getCurrentCursor() : null;
		// A chapter without a cursor keeps any cursor already pending.
		if (cursor != null)
			m_currentCursor = cursor;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The gesture detector always sees the event first, and its result is returned whatever
		// flipping does below.
		boolean gestureResult = m_gestureListener.onTouch(this, event);

		if (LibraryApplication.getInstance().mainActivity == null)
			return gestureResult;

		if (LibraryApplication.getInstance().mainActivity.isMenuOpened()) {
			return gestureResult;
		}
		if (m_drawState == DrawState.AutoFlip)
			return gestureResult;

		if (!isReady())
			return gestureResult;

		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The down event decides whether a flip can start at all; moves and ups only act
				// once a page is chosen.
				checkFlip(x, y);
				break;
			case MotionEvent.ACTION_UP:
				if (m_drawState == DrawState.Flip)
					autoFlip();
				break;
			case MotionEvent.ACTION_MOVE:
				if (m_flippingPage != FlipMath.FlippingPage.None) {
					if (m_flipMath.trackFlip(x, y)) {
						m_drawState = DrawState.Flip;
						postInvalidate();
					}
				}
		}
		return gestureResult;
	}

	private boolean checkFlip(float x, float y) {
		//left
		if (x <= m_rect.width() / 2) {
			if (m_pageDrawer.canFlip(-1)) {
				m_flippingPage = m_flipMath.startFlip(x, y, getCurrentPageWidth(), m_rect.height());
				beginFlip(-1);
				return true;
			}
		//right
		} else {
			if (m_pageDrawer.canFlip(1)) {
				m_flippingPage = m_flipMath.startFlip(x, y, getCurrentPageWidth(), m_rect.height());
				beginFlip(1);
				return true;
			}
		}
		return false;
	}

	private void beginFlip(int step) {
		m_pageStep = step; //store page direction for flipping thread
		// The next bitmap must exist first, because a forward turn builds the back face from it.
		drawNextBitmap(step);
		drawFlipBackBitmap();
	}

	private void endFlip() {
		synchronized (BookWidget.class) {
			m_drawState = DrawState.Static;
			m_flippingPage = FlipMath.FlippingPage.None;
			// The turn-only bitmaps are dropped so the next turn rebuilds them for its own page.
			m_bitmapNext = null;
			m_bitmapFlipBack = null;
		}
	}

	public void redraw() {
		// Does nothing while a flip is running, so the animation's bitmaps are not disturbed.
		if (m_drawState == DrawState.Static) {
			m_bitmapCurrent = null;
			postInvalidate();
		}
	}

	public void refresh() {
		m_bitmapCurrent = null;
		if (bookWidgetAdListener != null) {
			bookWidgetAdListener.onRefresh();
		}
		postInvalidate();
	}

	public void setBookWidgetAdListener(BookWidgetAdListener bookWidgetAdListener) {
		this.bookWidgetAdListener = bookWidgetAdListener;
	}

	public void update(boolean reinitArea) {
		if (reinitArea) {
			try {
				initPageDrawer();
			} catch (Exception e) {
				Log.e(e.getMessage(), e.getMessage(), e);
			}
		}
		m_pageDrawer.updateChapter();
		clear();
		// Unlike redraw, this forces Static even in the middle of a flip.
		m_drawState = DrawState.Static;
		m_flippingPage = FlipMath.FlippingPage.None;
		refresh();
	}

	private boolean isReady() {
		return LibraryApplication.getInstance().isReady() &&
				m_pageDrawer.isReady();
	}

	private int getCurrentPageWidth() {
		return m_rect.width() - getSideEdgeWidth(m_pageDrawer.getCurrentPositionInPercents());
	}

	private int getNextPageWidth(int step) {
		return m_rect.width() - getSideEdgeWidth(m_pageDrawer.getNextPositionInPercents(step));
	}

	public int getCurrentSideEdgeWidth() {
		return getSideEdgeWidth(m_pageDrawer.getCurrentPositionInPercents());
	}

	public int getCurrentSideEdgeStepCount() {
		return getSideEdgeStepCount(m_pageDrawer.getCurrentPositionInPercents());
	}

	private int getSideEdgeStepCount(int positionInPercents) {
		// Maps the remaining percent to 0..4 edge steps, rounding up. At position 30%, 4 * 70 /
		// 100 = 2.8, which gives 3 steps; 100% gives 0 and 0% gives 4.
		double progress = (double) 4 * (100 - positionInPercents) / 100;
		return (int)Math.round(Math.ceil(progress));
	}

	private int getSideEdgeWidth(int positionInPercents) {
		int stepCount = getSideEdgeStepCount(positionInPercents);
		// The edge width is the full width times the step count over 4; a full width of 40 px at 3
		// steps gives 30 px.
		return (int) ((float) getSideEdgeWidthFull() * stepCount / 4);
	}

	public int getSideEdgeWidthFull() {
		return LibraryApplication.getInstance().getSideEdgeWidth();
	}
}
