/*
 * Represents one chapter parsed from an XML element: its id, parent id, title, content asset name
 * and that asset's byte length. Its child chapters are stored as its own list elements. Nesting
 * level is set recursively down the subtree, and a chapter counts as content only when it has
 * bytes and no children.
 */
package com.cyrinix.book.resource;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ChapterResource extends ArrayList<ChapterResource> {
	
	private final String ATTR_NAME_ID = "id";
	private final String ATTR_NAME_PARENT = "parent";
	private final String ATTR_NAME_TITLE = "title";
	private final String ATTR_NAME_CONTENT = "content";
	
	public static Comparator<ChapterResource> comparator = new Comparator<ChapterResource>() 
	{
		@Override
		public int compare(ChapterResource lhs, ChapterResource rhs) 
		{
			// Orders by parent id ascending, so roots (-1) come first.
			return lhs.m_parent - rhs.m_parent;
		}
	};

	public int m_id = -1;
	/**
	 * -1, which is kept when the attribute is absent, marks a root chapter.
	 */
	public int m_parent = -1;
	public String m_title = null;
	public String m_content = null;
	long m_size = 0;
	int m_nestingLevel = 0;
	boolean m_expanded = false;
	
	protected ChapterResource()
	{
	}
	
	ChapterResource(Node node)
	{
		NamedNodeMap nodeAttrs = node.getAttributes();
		// Attribute names are matched without regard to case, and other attributes are ignored; a
		// non-numeric id or parent throws out of the constructor.
		for(int i = 0; i < nodeAttrs.getLength(); ++i)
		{
			Node attr = nodeAttrs.item(i);
			String attrName = attr.getNodeName().toLowerCase();
			switch (attrName) 
			{
				case ATTR_NAME_ID:
					m_id = Integer.parseInt(attr.getNodeValue());
					break;
					
				case ATTR_NAME_PARENT:
					m_parent = Integer.parseInt(attr.getNodeValue());
					break;
			
				case ATTR_NAME_TITLE:
					m_title = attr.getNodeValue();
					break;
					
				case ATTR_NAME_CONTENT:
					m_content = attr.getNodeValue();
					break;
			}
		}
		// m_size is the asset's stored byte count, found by reading it to the end; an asset that
		// can't be opened leaves it 0.
		if (m_content != null && !m_content.isEmpty())
		{
			m_size = 0;
			try {
				InputStream is = BookResource.openFile(m_content);
				byte[] b = new byte[200];
				int len;
				while ((len = is.read(b)) > 0 )
					m_size += len;
				is.close();
			} catch (Exception e) { e.printStackTrace(); }
			
		}
	}
	
	public boolean isContent()
	{
		// A chapter with children is never content, even if it has its own file.
		return m_size != 0 && size() == 0;
	}
	
	public int getNestingLevel()
	{
		return m_nestingLevel;
	}

	void setNestingLevel(int nestingLevel)
	{
		m_nestingLevel = nestingLevel;
		for (ChapterResource child : this)
			child.setNestingLevel(nestingLevel + 1);
	}
	
	public boolean isExpanded()
	{
		return m_expanded;
	}
	
	public void setExpanded(boolean expanded)
	{
		m_expanded = expanded;
	}

}
