/*
 * Builds a chapter tree once from the chapters.xml asset and answers id lookups, reading-order
 * navigation, chapter text and byte-offset queries over it. Parsed chapters are sorted by parent
 * id and moved under their parents. Navigation and size queries then walk the tree depth-first,
 * and id -1 maps to a cover entry kept outside the list.
 */
package com.cyrinix.book.resource;

import android.util.Log;

import com.cyrinix.book.LibraryApplication;
import com.cyrinix.book.SettingsManager;
import com.cyrinix.book.security.ByteOutputStream;
import com.cyrinix.book.security.MatterDecoder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BookResource extends ArrayList<ChapterResource>
{

	public static final int COVER_CHAPTER_ID = -1;
	private static BookResource m_instance = null;

	private final String FILE_BOOK = "chapters.xml";
	private final String NODE_CHAPTER = "chapter";
	private final String RC4_KEY = "RC4_KEY_PLACEHOLDER";

	private CoverChapterResource m_cover = null;

	private BookResource()
	{
		// Created first so that id -1 resolves even when chapters.xml fails to load.
		m_cover = new CoverChapterResource();
		loadBook();
	}

	public static BookResource getInstance()
	{
		if (m_instance == null)
		{
			synchronized (BookResource.class)
			{
				// The second check, made under the lock, stops two threads that both saw null from
				// building two books.
				if (m_instance == null)
					m_instance = new BookResource();
			}
		}
		return m_instance;
	}

	/**
	 * Returns null, after printing the trace, when the asset can't be opened; callers' catch
	 * blocks absorb the failures that follow.
	 */
	static InputStream openFile(String fileName) {
		InputStream is = null;
		try {
			is = LibraryApplication.getInstance().getApplicationContext().getAssets().open(fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return is;
	}
	
	/**
	 * Reads the stream to its end and decodes it as UTF-8; any failure, including a null stream,
	 * gives an empty string.
	 */
	private String loadFile(InputStream is) 
	{
		String data = "";
		try {
			ByteOutputStream bos = new ByteOutputStream();
	
			byte[] b = new byte[200];
			int len;
			while ((len = is.read(b)) > 0 )
				bos.write(b, 0, len);
			
			data = new String(bos.getBytes(), "UTF-8");
		} catch (Exception e) { e.printStackTrace(); }
		return data;
	}

	private void loadBook()
	{
		this.clear();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db;
		try {
			db = dbf.newDocumentBuilder();
			InputStream is = openFile(FILE_BOOK);
			// A missing asset or a malformed chapter element lands in the catch below, which keeps
			// only the chapters added before it.
			Document doc = db.parse(is);
			is.close();
			NodeList dataNodes = doc.getDocumentElement().getChildNodes();
			for(int index = 0; index < dataNodes.getLength(); index++)
			{
				Node book = dataNodes.item(index);
				if (book.getNodeName().equalsIgnoreCase(NODE_CHAPTER))
					this.add(new ChapterResource(book));
			}
		} catch (Exception e) {e.printStackTrace();}
		// Root chapters (parent -1) sort first, and because the sort is stable, siblings keep
		// their file order.
		Collections.sort(this, ChapterResource.comparator);
		// move every chapter that has a parent under that parent
		for(int i = 0; i < this.size(); i++)
		{
			ChapterResource cr = this.get(i);
			if ((cr.m_parent < 0))
				continue;
			// Searched across the whole tree; if no chapter has this id, the chapter stays at top
			// level.
			ChapterResource parent = getChapterResource(cr.m_parent);
			if (parent != null)
			{
				this.remove(i);
				parent.add(cr);
				// Nesting level comes from the parent's level at move time; the chapter's own
				// children, moved under it earlier, are set again below it.
				cr.setNestingLevel(parent.m_nestingLevel + 1);
				// Removal shifted the next chapter into slot i, so that slot must be checked
				// again.
				i--;
			}
		}
	}

	public ChapterResource getChapterResource(int id)
	{
		if (id == COVER_CHAPTER_ID)
			return m_cover;
		return getChapterResource(this, id);
	}

	/**
	 * Depth-first: each item is tested by id, then its subtree is searched; the result is null
	 * when nothing matches.
	 */
	private ChapterResource getChapterResource(ArrayList<ChapterResource> data, int id)
	{
		ChapterResource item = null;
		for (Iterator<ChapterResource> iter = data.iterator(); iter.hasNext(); ) {
			item = iter.next();
			if (item.m_id != id)
				item = getChapterResource(item, id);
			if (item != null)
				break;
		}
		return item;
	}
	
	private ChapterResource getFirstContentChapterResource(ArrayList<ChapterResource> data)
	{
		ChapterResource item = null;
		for(int i = 0; i < data.size(); i++)
		{
			item = data.get(i);
			if (item.isContent())
				break;

			item = getFirstContentChapterResource(item);
			if (item != null)
				break;
		}
		return item;
	}

	/**
	 * An unknown id, or one with no earlier content chapter, gives the cover; a negative id gives
	 * null.
	 */
	public ChapterResource getPrevContentChapterResource(int id)
	{
		ChapterResource item = null;
		if (id >= 0)
		{
			item = getPrevContentChapterResource(this, new int[] {id});
			if (item == null)
				item = m_cover;
		}
		return item;
	}

	// id[0] is set to -1 once the given chapter has been passed
	private ChapterResource getPrevContentChapterResource(ArrayList<ChapterResource> data, int[] id)
	{
		ChapterResource item = null;
		// The one-element id array shares the passed flag across the recursion. Content chapters
		// have no children, so leaves are met in exact reverse order: with leaves 1, 2, 3 and id
		// 3, chapter 3 clears the flag and chapter 2 is returned.
		for(int i = data.size() - 1; i >= 0; i--)
		{
			item = data.get(i);
			if (item.isContent())
			{
				if (id[0] < 0)
					return item;
				if (item.m_id == id[0])
					id[0] = -1;
			}
			item = getPrevContentChapterResource(item, id);
			if (item != null)
				break;
		}
		return item;
	}

	public ChapterResource getNextContentChapterResource(int id)
	{
		ChapterResource item = null;
		// A negative id, such as the cover's, starts at the first content chapter; past the last
		// one the result is null.
		if (id >= 0)
			item = getNextContentChapterResource(this, new int[] {id});
		else 
			item = getFirstContentChapterResource(this);
		return item;
	}

	// id[0] is set to -1 once the given chapter has been passed
	private ChapterResource getNextContentChapterResource(ArrayList<ChapterResource> data, int[] id)
	{
		ChapterResource item = null;
		for(int i = 0; i < data.size(); i++)
		{
			item = data.get(i);
			if (item.isContent())
			{
				if (id[0] < 0)
					return item;
				if (item.m_id == id[0])
					id[0] = -1;
			}
			
			item = getNextContentChapterResource(item, id);
			if (item != null)
				break;
		}
		return item;
	}

	public String getChapterText(int index) 
	{
		return loadChapter(index);
	}

	private String loadChapter(int index) 
	{
		String text = "";
		Log.i(null, "load chapter begin, getPageIndex:" + Integer.toString(index));
		// The argument is matched as a chapter id, so an unknown id gives an empty string.
		ChapterResource cr = getChapterResource(index);
		if (cr != null)
		{
			String content = cr.m_content;
			try {
				InputStream is = openFile(content);
				if (SettingsManager.getInstance().isBookEncrypted())
					text = MatterDecoder.decodeStream(is, RC4_KEY);
				else
					text = loadFile(is);
				is.close();
				// Carriage returns are stripped before trimming, so "a\r\nb\r\n" becomes "a\nb".
				text = text.replaceAll("\r", "").trim();
			} catch (Exception e) { e.printStackTrace(); }
		}
		return text;
	}

	public long getBookSize()
	{
		// Id -1 normally matches no chapter in the list, so the search returns the plain sum of
		// every chapter's m_size.
		long size = getPreviousChaptersSize(this, COVER_CHAPTER_ID);
		if (size < 0)
			size = -(size + 1);
		return size;
	}

	public long getPreviousChaptersSize(int id)
	{
		long size = 0;
		if (id >= 0)
		{
			size = getPreviousChaptersSize(this, id);
			if (size < 0)
				size = -(size + 1);
		}
		return size;
	}

	// a negative result -(size + 1) means the chapter was found
	private long getPreviousChaptersSize(ArrayList<ChapterResource> data, int id)
	{
		// Example: roots A (100 bytes, with children A1 of 50 and A2 of 30), then B. Seeking A2,
		// A1 adds 50 and A2 returns -51. The top level then gives -51 - 100 = -151, which decodes
		// to 150.
		long size = 0;
		for(int i = 0; i < data.size(); i++)
		{
			ChapterResource item = data.get(i);
			if (item.m_id == id)
			{
				size = -(size + 1);
				break;
			}
			long chapterSize = size + item.m_size;
			long subChaptersSize = getPreviousChaptersSize(item, id);
			if (subChaptersSize < 0)
			{
				// -(s+1) - c equals -((s+c)+1), so this chapter's bytes join the found total.
				size = subChaptersSize - chapterSize;
				break;
			}
			else
				size = chapterSize + subChaptersSize;
		}
		return size;
	}
	
}
