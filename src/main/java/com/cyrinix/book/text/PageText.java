/*
 * Holds one laid-out page as an ordered list of text lines, along with a page index and a
 * previous-size value fixed at construction. The page's span comes from its first and last lines,
 * and isContains tests a cursor against that span.
 */
package com.cyrinix.book.text;

import java.util.ArrayList;

public class PageText {


    private ArrayList<TextLine> m_lines;
    private int m_index;
    private long m_previousSize;

    public PageText(int index, long previousSize) {
        m_lines = new ArrayList<TextLine>();
        m_index = index;
        m_previousSize = previousSize;
    }

    public int getIndex() {
        return m_index;
    }

    public int getLineCount() {
        return m_lines.size();
    }

    public long getPreviousSize() {
        return m_previousSize;
    }

    public void addLine(TextLine textLine) {
        m_lines.add(textLine);
    }

    public void clear() {
        m_lines.clear();
    }

    public TextLine getLine(int index) {
        return m_lines.get(index);
    }

    /**
     * Returns null when no line has been added yet; otherwise the page starts where its first line
     * starts.
     */
    public TextCursor getBeginCursor() {
        if (m_lines.size() > 0) {
            return m_lines.get(0).getBeginCursor();
        }
        return null;
    }

    public TextCursor getEndCursor() {
        if (m_lines.size() > 0) {
            return m_lines.get(m_lines.size() - 1).getEndCursor();
        }
        return null;
    }

    /**
     * The page span is half-open: the begin cursor is inside and the end cursor is not. With begin
     * (2,5) and end (4,3), positions (2,5) and (3,0) are inside, while (4,3) and (2,4) are not.
     * The page needs at least one line.
     */
    public boolean isContains(TextCursor position) {
        TextCursor begin = getBeginCursor();
        TextCursor end = getEndCursor();
        int paragraphIndex = position.getParagraphIndex();

        return ((paragraphIndex >= begin.getParagraphIndex()) && (paragraphIndex <= end.getParagraphIndex())) &&
                ((paragraphIndex != begin.getParagraphIndex()) || (position.getElementIndex() >= begin.getElementIndex())) &&
                ((paragraphIndex != end.getParagraphIndex()) || (position.getElementIndex() < end.getElementIndex()));
    }
}
