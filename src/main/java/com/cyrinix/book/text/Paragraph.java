/*
 * Stores a paragraph as an ordered list of typed elements, each built from a slice of a character
 * array, and rebuilds the paragraph's text by joining them.
 */
package com.cyrinix.book.text;

import java.util.ArrayList;
import java.util.Iterator;

public class Paragraph {

    private ArrayList<Element> m_elements;

    public Paragraph() {
        m_elements = new ArrayList<>();
    }

    public void addElement(Element.Type type, char[] data, int offset, int length) {
        m_elements.add(new Element(type, data, offset, length));
    }

    public int getElementCount() {
        return m_elements.size();
    }

    public Element getElement(int index) {
        return m_elements.get(index);
    }

    /**
     * Joins every element's text in insertion order; an empty paragraph yields "".
     */
    public String toString() {
        String result = "";
        Iterator<Element> it = m_elements.iterator();
        while(it.hasNext()) {
            Element element = it.next();
            result += element.toString();
        }
        return result;
    }
}
