/*
 * Marks one line as a half-open range of element indices inside a single paragraph, given by its
 * index, and turns that range into cursors or text.
 */
package com.cyrinix.book.text;

import java.util.ArrayList;

public class TextLine {

    private int m_paragraph;
    private int m_beginElement;
    private int m_endElement;

    /**
     * The end starts equal to the begin, so a new line covers no elements until setEndElement
     * widens it.
     */
    public TextLine(int paragraph, int beginElement) {
        m_paragraph = paragraph;
        m_beginElement = m_endElement = beginElement;
    }

    public int getParagraph() {
        return m_paragraph;
    }

    public int getBeginElement() {
        return m_beginElement;
    }

    public int getEndElement() {
        return m_endElement;
    }

    public void setEndElement(int endElement) {
        m_endElement = endElement;
    }

    public TextCursor getBeginCursor() {
        return new TextCursor(m_paragraph, m_beginElement);
    }

    public TextCursor getEndCursor() {
        return new TextCursor(m_paragraph, m_endElement);
    }

    /**
     * The list must be the one this line's paragraph index refers to. Elements from begin up to,
     * but not including, end are joined, so begin 2 and end 5 yields elements 2, 3 and 4.
     */
    public String toString(ArrayList<Paragraph> paragraphs) {
        String result = "";
        Paragraph paragraph = paragraphs.get(m_paragraph);
        for (int i = m_beginElement; i < m_endElement; i++) {
            Element element = paragraph.getElement(i);
            result += element.toString();
        }
        return result;
    }
}
