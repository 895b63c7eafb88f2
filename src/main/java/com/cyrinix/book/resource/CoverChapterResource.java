package com.cyrinix.book.resource;

/**
 * The book's cover, shown before the first content chapter; it has no text.
 */
public class CoverChapterResource extends ChapterResource
{
	public CoverChapterResource()
	{
		// PageDrawer.isCover checks this id to draw the cover image instead of text.
		m_id = BookResource.COVER_CHAPTER_ID;
	}
}
