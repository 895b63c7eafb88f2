/*
 * Base for list row holders. At construction it builds two left-to-right fading divider
 * backgrounds in the day or night divider colour, and it gives subclasses the settings font colour
 * for the current mode.
 */
package com.cyrinix.book.adapter.holder;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.cyrinix.book.R;
import com.cyrinix.book.SettingsManager;

import java.util.ArrayList;

class ItemViewHolder {

    /**
     * Index 0 is the full-strength gradient for top-level rows and index 1 the fainter one for
     * nested rows; the constructor's add order fixes these indexes.
     */
    private ArrayList<GradientDrawable> m_dividerBackgrounds = new ArrayList<>();

    protected ItemViewHolder(View itemView) {

        Context context = itemView.getContext();

        int color;
        if (SettingsManager.getInstance().isNight())
            color = ContextCompat.getColor(context, R.color.list_divider_night);
        else
            color = ContextCompat.getColor(context, R.color.list_divider_day);

        addBackground(color);
        // Clearing the top bit of the alpha halves it, so an opaque 0xFF alpha becomes 0x7F.
        addBackground(color & 0x7fffffff);

    }

    private void addBackground(int color) {

        int[] colors = new int[2];
        colors[0] = color;
        // Same RGB with alpha 0, so each gradient fades from the colour to transparent.
        colors[1] = color & 0x00ffffff;

        GradientDrawable background = new GradientDrawable();
        background.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        background.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        background.setColors(colors);

        m_dividerBackgrounds.add(background);

    }

    protected int getTextColor() {
        SettingsManager settings = SettingsManager.getInstance();
        return settings.isNight() ? settings.getFontColorNight() : settings.getFontColorDay();
    }

    protected void setDividerBackground(View divider, int nestingLevel) {
        // Any non-zero level, negative included, gets the fainter background.
        divider.setBackground(nestingLevel != 0 ? m_dividerBackgrounds.get(1) : m_dividerBackgrounds.get(0));
    }

}
