/*
 * Holds one unit of chapter text (a word, space, control character or line break) as its own copy
 * of the characters plus its offset in the source text, and measures its drawn width for line
 * layout.
 */
package com.cyrinix.book.text;

import com.cyrinix.book.util.PaintContext;

public class Element {
    private char[] m_text;
    private int m_offset;
    private Type m_type;

    public enum Type {
        Control, Space, Word, LineBreak
    }

    /**
     * The offset is kept as the element's position in the source text, which Chapter uses to
     * compute where pages start. A null text leaves m_text null.
     */
    public Element(Type type, char[] text, int offset, int length) {
        m_type = type;
        m_offset = offset;
        if (text != null) {
            m_text = new char[length];
            System.arraycopy(text, offset, m_text, 0, length);
        }
    }


    public Type getType() {
        return m_type;
    }

    public char[] getText() {
        return m_text;
    }

    public int getOffset() {
        return m_offset;
    }

    public int getLength() {
        return m_text.length;
    }

    /**
     * LineBreak elements and elements without text measure zero, so they never push a line past
     * its width.
     */
    public int measureWidth(PaintContext paintContext) {
        int width = 0;
        if ((m_type != Type.LineBreak) && (m_text != null)) {
            width = paintContext.getTextWidth(m_text, 0, m_text.length);
        }
        return width;
    }

    @Override
    public String toString() {
        String retV = "";
        switch (m_type) {
            case Control:
                retV = String.valueOf(m_text);
                break;
            case LineBreak:
                // Renders as the two characters backslash and n, not as an actual newline.
                retV = "\\n";
                break;
            case Space:
                retV = " ";
                break;
            case Word:
                retV = String.valueOf(m_text);
                break;
            default:

                break;
        }
        return retV;
    }
}
