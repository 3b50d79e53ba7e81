/*
 * Base for the list row holders: at construction it reads the day or night setting once and builds
 * two left-to-right fading divider gradients. It also supplies the theme's font colour. Subclasses
 * call setDividerBackground with a nesting level to get level 0's full-strength gradient or the
 * half-alpha one for any other level.
 */
package com.cyrinix.book.adapter.holder;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.cyrinix.book.R;
import com.cyrinix.book.SettingsManager;

import java.util.ArrayList;

class ItemViewHolder {
    private ArrayList<GradientDrawable> m_dividerBackgrounds = new ArrayList<>();

    protected ItemViewHolder(View view) {
        Context context = view.getContext();
        int dividerColor;

        if (SettingsManager.getInstance().isNight()) {
            dividerColor = ContextCompat.getColor(context, R.color.list_divider_night);
        } else {
            dividerColor = ContextCompat.getColor(context, R.color.list_divider_day);
        }

        addBackground(dividerColor);
        // fainter variant for nested items
        dividerColor &= 0x7FFFFFFF;
        addBackground(dividerColor);
    }

    private void addBackground(int color) {
        // fades from the color to fully transparent
        int[] colors = new int[]{color, (0x00FFFFFF & color)};
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        gradientDrawable.setColors(colors);
        // Insertion order fixes the indexes setDividerBackground relies on: 0 is full strength and
        // 1 is faint.
        m_dividerBackgrounds.add(gradientDrawable);
    }

	protected int getTextColor() {
		int color;
		SettingsManager settingsManager = SettingsManager.getInstance();
		if (settingsManager.isNight()) {
			color = settingsManager.getFontColorNight();
		} else {
			color = settingsManager.getFontColorDay();
		}
		return color;
	}

    /**
     * Any nonzero level, negative ones included, falls to the default and gets index 1.
     */
    protected void setDividerBackground(View divider, int nestingLevel) {
        GradientDrawable background;
        switch (nestingLevel) {
            case 0:
                background = m_dividerBackgrounds.get(0);
                break;
            default:
                background = m_dividerBackgrounds.get(1);
                break;
        }
        // The same drawable instance is shared by every divider this holder styles at that
        // strength.
        divider.setBackground(background);
    }

}
