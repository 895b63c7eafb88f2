/*
 * Turns one chapter's text into paragraphs of typed elements, then lays those elements out into
 * pages of lines for a given paint context. Building from a resource or an id parses at once: the
 * text is fetched from BookResource, split by splitParagraphs, and the chapter is marked ready.
 * fillPages walks paragraphs and elements, measures widths against the line width and hands each
 * finished TextLine to addSimpleLine. addSimpleLine adds the line to the page held in the page
 * field and closes that page once the text height is used up. The fields page, pageHeight and
 * previousSize are shared by those two methods, and a null page tells fillPages to start a new
 * page.
 */
package com.cyrinix.book.text;

import android.util.Log;

import com.cyrinix.book.SettingsManager;
import com.cyrinix.book.resource.BookResource;
import com.cyrinix.book.resource.ChapterResource;
import com.cyrinix.book.util.PaintContext;

import java.util.ArrayList;

public class Chapter {
    /**
     * Source of the id, title and text. It is null only after the no-argument constructor, in
     * which case fillPages does nothing.
     */
    private ChapterResource m_chapterResource;
    /**
     * Laid-out pages in order; cleared by clearPages and appended to by fillPages and
     * addSimpleLine.
     */
    private ArrayList<PageText> m_pages = new ArrayList<>();
    /**
     * Paragraphs from splitParagraphs; every paragraph except possibly the final one ends with a
     * LineBreak element.
     */
    private ArrayList<Paragraph> m_paragraphs = new ArrayList<>();
    /**
     * Set true only after parsing finishes, so a chapter built from a resource or an id is ready
     * once its constructor returns, and one built with no arguments never is.
     */
    private boolean m_ready = false;
    /**
     * Page being filled during fillPages. addSimpleLine sets it to null when the page is full,
     * which signals fillPages to stop and start a new page.
     */
    PageText page;
    /**
     * Character offset within this chapter where the next page begins; written by fillPages when
     * resuming and by addSimpleLine when it closes a page.
     */
    long previousSize;
    /**
     * Height used so far on the current page, reset to zero for each new page.
     */
    int pageHeight;

    public Chapter(ChapterResource chapterResource) {
        this.m_chapterResource = chapterResource;
        parseText();
    }

    public Chapter(int chapterId) {
        this.m_chapterResource = BookResource.getInstance().getChapterResource(chapterId);
        parseText();
    }

    public Chapter() {
    }

    public boolean isReady() {
        return this.m_ready;
    }

    public int getId() {
        return this.m_chapterResource.m_id;
    }

    public int getParagraphCount() {
        return this.m_paragraphs.size();
    }

    /**
     * Drops any laid-out pages before re-splitting, because stored lines refer to paragraph and
     * element indexes that the new split replaces.
     */
    private void parseText() {
        this.clearPages();
        this.splitParagraphs();
        this.m_ready = true;
    }

    /**
     * Characters in these blocks are emitted one per Word element, so lines can wrap between any
     * two of them instead of only at spaces.
     */
    private boolean isCJKCharacter(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        if ((block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) || (block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS) || (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A) || (block == Character.UnicodeBlock.GENERAL_PUNCTUATION) || (block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION) || (block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) || (block == Character.UnicodeBlock.HANGUL_SYLLABLES) || (block == Character.UnicodeBlock.HANGUL_JAMO) || (block == Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO) || (block == Character.UnicodeBlock.HIRAGANA) || (block == Character.UnicodeBlock.KATAKANA) || (block == Character.UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS))
            return true;
        return false;
    }

    private boolean isLineBreak(char c) {
        return c == '\n';
    }

    private boolean isLineImage(int beginElement, int elementIndex, Paragraph paragraph) {
        return false;
    }

    private boolean isSpace(char c) {
        return c == ' ';
    }

    /**
     * Scans the text once, tracking a pending Latin-style word as wordStart and wordLength; any
     * non-letter, CJK letter or line break flushes that word first. For example, "ab 中\n" gives
     * Word "ab" at offset 0, Space at 2, Word "中" at 3 and LineBreak at 4, which closes the
     * paragraph. Element offsets are indexes into the whole chapter text.
     */
    private void splitParagraphs() {
        Log.i(null, "split paragraphs begin");
        this.m_paragraphs.clear();
        String chapterText;
        try {
            chapterText = BookResource.getInstance().getChapterText(this.m_chapterResource.m_id);
        } catch (Exception e) {
            // A failed fetch is logged and treated as an empty chapter, which leaves no paragraphs
            // and so no pages.
            Log.e(e.getMessage(), e.getMessage(), e);
            chapterText = "";
        }
        char[] text = chapterText.toCharArray();
        int wordLength = 0;
        int wordStart = 0;
        Paragraph paragraph = new Paragraph();
        for (int index = 0; index < text.length; index++) {
            char c = text[index];
            if (isLineBreak(c)) {
                if (wordLength > 0)
                    paragraph.addElement(Element.Type.Word, text, wordStart, wordLength);
                paragraph.addElement(Element.Type.LineBreak, text, index, 1);
                this.m_paragraphs.add(paragraph);
                // Each line break ends a paragraph as its last element, and the next word starts
                // after it.
                paragraph = new Paragraph();
                wordStart = index + 1;
            } else if (Character.isLetterOrDigit(c)) {
                if (isCJKCharacter(c)) {
                    if (wordLength > 0)
                        paragraph.addElement(Element.Type.Word, text, wordStart, wordLength);
                    paragraph.addElement(Element.Type.Word, text, index, 1);
                    wordStart = index + 1;
                } else {
                    // still inside a word; keep extending it
                    wordLength++;
                    // Skipping the reset at the bottom of the loop is what lets wordLength grow
                    // across consecutive letters and digits.
                    continue;
                }
            } else {
                if (wordLength > 0)
                    paragraph.addElement(Element.Type.Word, text, wordStart, wordLength);
                if (isSpace(c)) {
                    wordStart = index + 1;
                    paragraph.addElement(Element.Type.Space, text, index, 1);
                } else {
                    wordStart = index + 1;
                    paragraph.addElement(Element.Type.Control, text, index, 1);
                }
            }
            // Every branch except the word-extending one reaches here after flushing, so the next
            // word starts empty.
            wordLength = 0;
        }

        // Flushes a word that runs to the end of the text and keeps a final paragraph that has no
        // trailing line break; an empty trailing paragraph is dropped.
        if (wordLength > 0)
            paragraph.addElement(Element.Type.Word, text, wordStart, wordLength);
        if (paragraph.getElementCount() > 0)
            this.m_paragraphs.add(paragraph);
        Log.i(null, "split paragraphs end");
    }

    public void clearPages() {
        this.m_pages.clear();
    }

    /**
     * Joins the texts of elements from the begin index up to, but not including, the end index;
     * null elements and failing lookups are skipped.
     */
    private String getLineText(TextLine textLine) {
        StringBuffer text = new StringBuffer();
        Paragraph paragraph = getParagraph(textLine.getParagraph());
        for (int i = textLine.getBeginElement(); i < textLine.getEndElement(); i++)
            try {
                Element element = paragraph.getElement(i);
                if (element != null) {
                    text.append(element.getText());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return text.toString();
    }

    /**
     * Greedy line filling: elements join a line while the running width fits the paint context's
     * line width, a LineBreak ends the line, and each line goes to addSimpleLine. If pages already
     * exist, layout resumes just after the last stored line, so calling again on a fully laid-out
     * chapter adds nothing. Each page records its start as the previous-chapters size for this id
     * plus the chapter offset of its first element.
     */
    public void fillPages(PaintContext paintContext) {
        if (this.m_chapterResource == null)
            return;
        ArrayList<Paragraph> para = this.m_paragraphs;
        if (para == null)
            return;

        int size = para.size();
        int paraIdx = 0;
        int elemIdx = 0;
        TextLine line = null;
        long previous = BookResource.getInstance().getPreviousChaptersSize(this.m_chapterResource.m_id);
        this.previousSize = 0;
        int pageIdx = this.m_pages.size();
        // Resume point: the element after the last stored line, moving to the next paragraph when
        // that line reached its paragraph's end. For a line ending at element 5 of a 5-element
        // paragraph 2, layout restarts at paragraph 3, element 0. This expects the last page to
        // hold at least one line.
        if (pageIdx > 0) {
            PageText lastPage = this.m_pages.get(pageIdx - 1);
            if (lastPage != null) {
                TextLine lastLine = lastPage.getLine(lastPage.getLineCount() - 1);
                paraIdx = lastLine.getParagraph();
                elemIdx = lastLine.getEndElement();
                if (elemIdx >= this.m_paragraphs.get(paraIdx).getElementCount()) {
                    paraIdx++;
                    elemIdx = 0;
                }
                if (paraIdx < size) {
                    this.previousSize = this.m_paragraphs.get(paraIdx).getElement(elemIdx).getOffset();
                }
            }
        }
        // One iteration per page; pageIdx continues the numbering after the pages already stored.
        while (paraIdx < size) {
            this.page = new PageText(pageIdx, previous + this.previousSize);

            pageHeight = 0;
            pageLoop:
            while (paraIdx < size) {
                Paragraph currentPara = this.m_paragraphs.get(paraIdx);
                int elementCount = currentPara.getElementCount();
                int linewidth = 0;
                line = null;
                // A line is opened lazily at the first element that has no line yet.
                while (elemIdx < elementCount) {
                    Element currentElement = currentPara.getElement(elemIdx);
                    if (line == null) {
                        line = new TextLine(paraIdx, elemIdx);
                        linewidth = 0;
                    }

                    int w = currentElement.measureWidth(paintContext);
                    // A LineBreak has zero width and always closes the line that contains it.
                    if (currentElement.getType() == Element.Type.LineBreak) {
                        line.setEndElement(elemIdx + 1);
                        addLine(line, paintContext);

                        line = null;
                        elemIdx++;
                        // the page is full; continue on a new page
                        if (this.page == null)
                            break pageLoop;

                    } else if (((linewidth + w) <= paintContext.getLineWidth()) || (isLineImage(line.getBeginElement(), elemIdx, currentPara))) {
                        linewidth += w;
                        elemIdx++;
                    } else {
                        // An element wider than a whole empty line is put on a line by itself, so
                        // layout still advances and cannot loop forever. If that line closed the
                        // page, the next page starts after the element.
                        if (linewidth == 0) {
                            line.setEndElement(elemIdx + 1);
                            addLine(line, paintContext);
                            line = null;
                            if (page == null) {
                                elemIdx++;
                                break pageLoop;
                            }
                        } else {
                            // The line ends before the overflowing element, which begins a new
                            // line. If the page closed, elemIdx still points at that element, so
                            // the next page starts with it.
                            line.setEndElement(elemIdx);
                            addLine(line, paintContext);

                            line = new TextLine(paraIdx, elemIdx);
                        }
                        // Reached with a null page only from the branch just above.
                        if (page == null)
                            break pageLoop;
                        elemIdx++;
                        // The overflowing element already counts toward the new line's width.
                        linewidth = w;
                    }
                }

                // Closes the line left open when a paragraph ends without a LineBreak, which by
                // splitParagraphs happens only for the final paragraph.
                if (line != null) {
                    line.setEndElement(elementCount);
                    addLine(line, paintContext);
                    // When that line filled the page, layout resumes at the start of the next
                    // paragraph.
                    if (this.page == null) {
                        paraIdx++;
                        elemIdx = 0;
                        break;
                    }
                    line = null;
                }
                paraIdx++;

                elemIdx = 0;
            }
            // A page closed by addSimpleLine is already stored and page is null, so only a partly
            // filled last page is added here.
            if (this.page != null) {
                this.m_pages.add(this.page);
            }
            pageIdx++;
        }
    }

    private void addLine(TextLine tmpLine, PaintContext paintContext) {
        addSimpleLine(tmpLine, paintContext);
    }

    /**
     * The line is added before the height check, so the line that triggers closing stays on the
     * closing page. Closing stores the page, nulls it and sets previousSize just past the line's
     * last element: a last element at offset 120 with length 4 makes the next page start at 124.
     */
    private void addSimpleLine(TextLine tmpLine, PaintContext paintContext) {
        this.page.addLine(tmpLine);
        if (this.pageHeight + paintContext.getLineHeight() > paintContext.getTextRectHeight()) {
            this.m_pages.add(this.page);
            this.page = null;
            Element e = this.m_paragraphs.get(tmpLine.getParagraph()).getElement(tmpLine.getEndElement() - 1);
            this.previousSize = e.getOffset() + e.getLength();
        } else {
            this.pageHeight = this.pageHeight + paintContext.getLineHeight();
        }
    }

    /**
     * Looks up the page at the index stored in SettingsManager and returns its begin cursor, or
     * null when there are no pages or the index is out of range.
     */
    public TextCursor getCurrentCursor() {
        PageText currentPage = null;
        if ((this.m_pages != null) && (!this.m_pages.isEmpty())) {
            int pageIndex = SettingsManager.getInstance().getPageIndex();
            if ((pageIndex < this.m_pages.size()) && (pageIndex >= 0))
                currentPage = this.m_pages.get(pageIndex);
            else
                currentPage = null;
        }
        if (currentPage != null) {
            return currentPage.getBeginCursor();
        }
        return null;
    }

    public boolean isFirstPage(int pageIndex) {
        return pageIndex <= 0;
    }

    /**
     * A negative index counts as last only for a chapter whose resource id is the cover's. Otherwise the
     * page is last when its final line reaches the end of the final paragraph.
     */
    public boolean isLastPage(int pageIndex) {
        if (pageIndex < 0) {
            if (this.m_chapterResource.m_id == BookResource.COVER_CHAPTER_ID)
                return true;
            else
                return false;
        }

        // An index past the stored pages counts as last; index 3 of a 3-page chapter, for example.
        if (pageIndex >= this.m_pages.size())
            return true;

        PageText lastPage = this.m_pages.get(pageIndex);
        TextLine lastLine = lastPage.getLine(lastPage.getLineCount() - 1);
        // A page whose last line lies in an earlier paragraph cannot be the last page.
        if (lastLine.getParagraph() < this.m_paragraphs.size() - 1)
            return false;

        Paragraph paragraph = this.m_paragraphs.get(lastLine.getParagraph());
        if (lastLine.getEndElement() >= paragraph.getElementCount())
            return true;

        return false;
    }

    public int getPageCount() {
        return this.m_pages.size();
    }

    public PageText getPageText(int index) {
        if ((index >= 0) && (index < this.m_pages.size()))
            return this.m_pages.get(index);
        return null;
    }

    public Paragraph getParagraph(int index) {
        return this.m_paragraphs.get(index);
    }

    public String getTitle() {
        return this.m_chapterResource.m_title;
    }
}
