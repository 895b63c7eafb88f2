/*
 * Binds one table-of-contents chapter to a list row. It indents the row by the chapter's nesting
 * level and picks the icon by entry type, child count, expanded state and day or night mode. It
 * then shows or hides the divider lines, using the gradient backgrounds built in ItemViewHolder.
 */
package com.cyrinix.book.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrinix.book.R;
import com.cyrinix.book.SettingsManager;
import com.cyrinix.book.resource.ChapterResource;

public class ChapterViewHolder extends ItemViewHolder {

    /**
     * Last chapter passed to setContent; null before the first bind and after a bind with null.
     */
    private ChapterResource m_chapter = null;

    private LinearLayout llItem;
    private ImageView ivIcon;
    private TextView tvTitle;
    private View vDividerTop;
    private View vDividerBottom;

    public ChapterViewHolder(View itemView) {
        super(itemView);

        llItem = itemView.findViewById(R.id.ll_item);
        ivIcon = itemView.findViewById(R.id.iv_icon);
        tvTitle = itemView.findViewById(R.id.tv_title);
        vDividerTop = itemView.findViewById(R.id.v_divider_top);
        vDividerBottom = itemView.findViewById(R.id.v_divider_bottom);

        // Colour is read once, at construction, so a later day/night switch does not recolour a
        // holder that already exists.
        tvTitle.setTextColor(getTextColor());
    }

    public ChapterResource getChapter() {
        return m_chapter;
    }

    public void setContent(Context context, int position, ChapterResource chapter, boolean last) {

        m_chapter = chapter;

        // A null chapter leaves every view as the previous bind set it, while getChapter now
        // returns null.
        if (m_chapter == null)
            return;

        int nestingLevel = m_chapter.getNestingLevel();
        int nestingIndent = (int) context.getResources().getDimension(R.dimen.item_chapter_nesting_indent);
        // Left padding grows by one indent per level: level 2 with a 16 px indent gives 32 px, and
        // level 0 gives none; the other paddings are kept.
        llItem.setPadding(nestingIndent * nestingLevel, llItem.getPaddingTop(), llItem.getPaddingRight(), llItem.getPaddingBottom());

        // Content entries get no icon, and chapters with no children get a blank icon that keeps
        // the title's place.
        if (m_chapter.isContent()) {
            ivIcon.setImageResource(R.drawable.chapter_blank);
            ivIcon.setVisibility(View.GONE);
        } else if (m_chapter.size() == 0) {
            ivIcon.setImageResource(R.drawable.chapter_blank);
            ivIcon.setVisibility(View.VISIBLE);
        } else {
            ivIcon.setVisibility(View.VISIBLE);
            if (SettingsManager.getInstance().isNight())
                ivIcon.setImageResource(m_chapter.isExpanded() ? R.drawable.chapter_expanded_night : R.drawable.chapter_collapsed_night);
            else
                ivIcon.setImageResource(m_chapter.isExpanded() ? R.drawable.chapter_expanded_day : R.drawable.chapter_collapsed_day);
        }

        tvTitle.setText(m_chapter.m_title);

        // Only the first row assigns a background to its top divider; in both branches the top
        // divider ends up GONE.
        if (position == 0) {
            vDividerTop.setVisibility(View.GONE);
            setDividerBackground(vDividerTop, nestingLevel);
        } else
            vDividerTop.setVisibility(View.GONE);
        setDividerBackground(vDividerBottom, nestingLevel);

        // The last row hides its bottom divider, so no line is drawn under the final entry.
        vDividerBottom.setVisibility(last ? View.GONE : View.VISIBLE);

    }

}
