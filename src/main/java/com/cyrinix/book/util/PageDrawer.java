package com.cyrinix.book.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.format.DateFormat;
import android.util.TypedValue;

import com.cyrinix.book.LibraryApplication;
import com.cyrinix.book.R;
import com.cyrinix.book.SettingsManager;
import com.cyrinix.book.resource.BookResource;
import com.cyrinix.book.text.Chapter;
import com.cyrinix.book.text.ChapterCache;
import com.cyrinix.book.text.Element;
import com.cyrinix.book.text.PageText;
import com.cyrinix.book.text.Paragraph;
import com.cyrinix.book.text.TextCursor;
import com.cyrinix.book.text.TextLine;
import com.cyrinix.book.widget.BookWidget;

import java.util.Date;

/**
 * BookWidget's renderer: lays out the chapters of its ChapterCache in pages and draws the pages of
 * the position saved in SettingsManager (chapter index, page index) into bitmaps.
 */
public class PageDrawer {
	/**
	 * Extra pixels between text lines, added to each line's height in PaintContext.
	 */
	private static final int LINE_SPACING = 2;

	private BookWidget m_bookWidget;
	public Rect m_rectPage = new Rect();
	private Rect m_rectText = new Rect();
	private ChapterCache m_chapterCache = new ChapterCache();
	private int m_textSize;
	private int m_footerTextSize;
	private Bitmap m_cover;

	public PageDrawer(BookWidget bookWidget) {
		m_bookWidget = bookWidget;
		// Sizes are converted from sp once, here: 18 sp for text and 12 sp for the footer.
		m_textSize = DrawUtil.getPixels(TypedValue.COMPLEX_UNIT_SP, 18);
		m_footerTextSize = DrawUtil.getPixels(TypedValue.COMPLEX_UNIT_SP, 12);
	}

	/**
	 * outer is the page, inner the text area above the footer. The pages laid out so far stay
	 * until clear().
	 */
	public void setArea(Rect outer, Rect inner) {
		m_rectPage = outer;
		m_rectText = inner;
	}

	public int getFooterHeight() {
		// For example, if 12 sp is 36 px, the footer is 72 px high.
		return m_footerTextSize * 2;
	}

	public ChapterCache getChapterCache() {
		return m_chapterCache;
	}

	/**
	 * Loads the chapter of the saved position; its neighbours follow on a background thread.
	 */
	public void updateChapter() {
		m_chapterCache.setCurrentChapter(SettingsManager.getInstance().getChapterIndex());
	}

	public void clear() {
		m_chapterCache.clear();
	}

	public boolean isReady() {
		return m_chapterCache.completed();
	}

	/**
	 * The cover has no pages but is drawn like a page.
	 */
	public boolean hasText() {
		Chapter chapter = m_chapterCache.getCurrentChapter();
		// No chapter yet gives false.
		return chapter != null && (isCover(chapter) || chapter.getPageCount() > 0);
	}

	/**
	 * Lays out the current chapter when it has no pages, after clear() or a new chapter; a flip
	 * lays out the neighbour it reaches (ChapterCache.getNextDrawedPage). An activity started
	 * after the book was loaded gets no update from LibraryApplication, so the chapter is loaded
	 * here then.
	 */
	public void fillPages(Canvas canvas) {
		// An empty cache is filled only once the application reports the book ready.
		if (m_chapterCache.isNull() && LibraryApplication.getInstance().isReady())
			updateChapter();
		Chapter chapter = m_chapterCache.getCurrentChapter();
		// Layout waits for a non-empty text area, so nothing is laid out before setArea. Pages
		// stay laid out until cleared.
		if (chapter != null && chapter.getPageCount() == 0 && !m_rectText.isEmpty())
			chapter.fillPages(createPaintContext(canvas));
	}

	public void drawPageByIndex(Bitmap bitmap, int pageIndex) {
		Chapter chapter = m_chapterCache.getCurrentChapter();
		// The current chapter must be set. A null page, out of range, still gets the footer at 0%.
		drawPage(createPaintContext(new Canvas(bitmap)), bitmap, chapter, chapter.getPageText(pageIndex));
		SettingsManager.getInstance().setLastPageLineIndex(getLineIndex(chapter, pageIndex));
	}

	/**
	 * Draws the page that holds the cursor, which becomes the saved page; when no page holds it
	 * the saved page is drawn.
	 */
	public void drawPageByCursor(Bitmap bitmap, TextCursor cursor) {
		SettingsManager settings = SettingsManager.getInstance();
		Chapter chapter = m_chapterCache.getCurrentChapter();
		// The first page holding the cursor wins; with none, the saved index stays as it was.
		for (int i = 0; i < chapter.getPageCount(); i++) {
			if (chapter.getPageText(i).isContains(cursor)) {
				settings.setPageIndex(i);
				break;
			}
		}
		drawPageByIndex(bitmap, settings.getPageIndex());
	}

	public int getCurrentPositionInPercents() {
		Chapter chapter = m_chapterCache.getCurrentChapter();
		if (chapter == null)
			return 0;
		return getPositionInPercents(chapter.getPageText(SettingsManager.getInstance().getPageIndex()));
	}

	public boolean canFlip(int step) {
		SettingsManager settings = SettingsManager.getInstance();
		return m_chapterCache.canFlip(settings.getChapterIndex(), settings.getPageIndex(), step);
	}

	/**
	 * Draws the page a flip by step reaches, laying out the neighbour chapter when it crosses
	 * into it.
	 */
	public void drawPageNext(Bitmap bitmap, int step) {
		PaintContext paintContext = createPaintContext(new Canvas(bitmap));
		ChapterCache.DrawedPage drawedPage = m_chapterCache.getNextDrawedPage(paintContext,
				SettingsManager.getInstance().getPageIndex(), step);
		// With no page to reach, the bitmap is left as it was.
		if (drawedPage != null)
			drawPage(paintContext, bitmap, drawedPage.getChapter(), drawedPage.getPage());
	}

	public void moveToNextPage(int step) {
		SettingsManager settings = SettingsManager.getInstance();
		ChapterCache.ChapterCursor cursor = m_chapterCache.moveToNextPage(settings.getChapterIndex(),
				settings.getPageIndex(), step);
		// With no page to move to, the saved position stays unchanged.
		if (cursor == null)
			return;
		settings.setChapterIndex(cursor.getChapterId());
		settings.setPageIndex(cursor.getPageIndex());
		settings.setLastPageLineIndex(getLineIndex(m_chapterCache.getCurrentChapter(), cursor.getPageIndex()));
	}

	public int getNextPositionInPercents(int step) {
		SettingsManager settings = SettingsManager.getInstance();
		return getPositionInPercents(m_chapterCache.getNextPagePreviousSize(settings.getChapterIndex(),
				settings.getPageIndex(), step));
	}

	private boolean isCover(Chapter chapter) {
		return chapter.getId() == BookResource.COVER_CHAPTER_ID;
	}

	private PaintContext createPaintContext(Canvas canvas) {
		return new PaintContext(canvas, m_rectPage, m_rectText, m_textSize, getTextColor(), LINE_SPACING);
	}

	private int getTextColor() {
		SettingsManager settings = SettingsManager.getInstance();
		return settings.isNight() ? settings.getFontColorNight() : settings.getFontColorDay();
	}

	/**
	 * A page that is missing (the cover, or a page index out of range) is at 0%.
	 */
	private int getPositionInPercents(PageText page) {
		return page != null ? getPositionInPercents(page.getPreviousSize()) : 0;
	}

	private int getPositionInPercents(long previousSize) {
		// Multiplying before dividing in long keeps precision: 250000 of 1000000 gives 25. A book
		// size of 0 throws ArithmeticException.
		return (int) (previousSize * 100 / BookResource.getInstance().getBookSize());
	}

	/**
	 * The index, within the chapter, of the first line of the page.
	 */
	private int getLineIndex(Chapter chapter, int pageIndex) {
		int lineIndex = 0;
		// An index past the last page gives the line count of the whole chapter.
		for (int i = 0; i < pageIndex && i < chapter.getPageCount(); i++)
			lineIndex += chapter.getPageText(i).getLineCount();
		return lineIndex;
	}

	private void drawPage(PaintContext paintContext, Bitmap bitmap, Chapter chapter, PageText page) {
		paintContext.clear();
		if (isCover(chapter)) {
			// The cover is decoded once and kept, then stretched over the whole bitmap.
			if (m_cover == null)
				m_cover = BitmapFactory.decodeResource(m_bookWidget.getResources(), R.drawable.cover);
			paintContext.drawBitmap(m_cover, new Rect(0, 0, m_cover.getWidth(), m_cover.getHeight()),
					new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
			return;
		}

		int color = getTextColor();
		if (page != null) {
			for (int i = 0; i < page.getLineCount(); i++) {
				paintContext.drawText(m_rectText.left, m_rectText.top + i * paintContext.getLineHeight(),
						getLineText(chapter, page.getLine(i)), color, m_textSize);
			}
		}

		// Footer: the chapter's title on the left, the position and the time of day on the right.
		PaintContext footerContext = new PaintContext(new Canvas(bitmap), m_rectPage, m_rectText, m_footerTextSize, color, 0);
		// Centres the footer text in its band. A size of 36 in a 72 px footer starts 18 px below
		// the text area.
		int y = m_rectText.bottom + (getFooterHeight() - m_footerTextSize) / 2;
		footerContext.drawText(m_rectText.left, y, chapter.getTitle(), color, m_footerTextSize);
		String position = getPositionInPercents(page) + "%   "
				+ DateFormat.getTimeFormat(m_bookWidget.getContext()).format(new Date());
		char[] chars = position.toCharArray();
		// Measured with the footer context at the footer size, so the right-aligned text ends at
		// the text area's right edge.
		footerContext.drawText(m_rectText.right - footerContext.getTextWidth(chars, 0, chars.length), y,
				position, color, m_footerTextSize);
	}

	private String getLineText(Chapter chapter, TextLine line) {
		StringBuilder text = new StringBuilder();
		Paragraph paragraph = chapter.getParagraph(line.getParagraph());
		// The end element is exclusive. LineBreak elements add no text.
		for (int i = line.getBeginElement(); i < line.getEndElement(); i++) {
			Element element = paragraph.getElement(i);
			if (element.getType() != Element.Type.LineBreak)
				text.append(element.getText());
		}
		return text.toString();
	}
}
