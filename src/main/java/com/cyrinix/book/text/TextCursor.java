package com.cyrinix.book.text;

/**
 * A position in a chapter: the paragraph and the element within it.
 */
public class TextCursor {
    /**
     * Both indexes are set only in the constructor; there are no setters.
     */
    private int m_paragraphIndex;
    private int m_elementIndex;

    public TextCursor(int paragraphIndex, int elementIndex) {
        m_paragraphIndex = paragraphIndex;
        m_elementIndex = elementIndex;
    }

    public int getParagraphIndex() {
        return m_paragraphIndex;
    }

    public int getElementIndex() {
        return m_elementIndex;
    }
}
